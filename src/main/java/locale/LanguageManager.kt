/*
 * Stateless helpers that each screen calls while setting up. setLocale switches the process
 * default locale and the given context's resources to the chosen language, and setupWindow keeps
 * the soft keyboard hidden when the window opens.
 */
package locale

import android.content.Context
import android.view.Window
import android.view.WindowManager
import java.util.Locale

/**
 * Applies the chosen language to a screen or dialog.
 */
object LanguageManager {

    /**
     * Puts the language code on the context's resources; an empty or null code keeps the
     * device language.
     */
    @Suppress("DEPRECATION")
    fun setLocale(context: Context, code: String?) {
        if (code.isNullOrEmpty()) return
        val locale = Locale(code)
        // This changes the default locale for the whole process, not only for this context.
        Locale.setDefault(locale)
        val resources = context.resources
        val configuration = resources.configuration
        configuration.setLocale(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    /**
     * Window set-up shared by every screen and dialog. It only changes window attributes, so
     * requestWindowFeature may still follow it.
     */
    fun setupWindow(window: Window?) {
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }
}
