/*
 * Drives a cold start the way a device would, using Robolectric's paused main looper. It builds
 * the launcher activity and advances the looper until some activity is started. Then it pauses and
 * stops the old screen and builds the next one from the captured intent. Each screen's class is
 * recorded and its visible text printed, and the recorded path must be exactly splash, then
 * language.
 */
package com.kunkun.belteza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belteza.language.LanguageActivity;
import com.belteza.main.main.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command: runs the launcher activity, follows each activity it starts and prints every
 * screen it reaches with its visible text. On a fresh install that ends on the language screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void freshInstallReachesLanguageScreen() throws Exception {
        List<Class<?>> screens = new ArrayList<>();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Capped at 20 screens, so a loop between activities cannot run forever.
        for (int step = 0; controller != null && step < 20; step++) {
            Activity activity = controller.get();
            screens.add(activity.getClass());
            System.out.println("== " + activity.getClass().getSimpleName() + " ==");
            printText(activity.getWindow().getDecorView());
            Intent next = null;
            // Waits up to 20 steps of 500 ms, 10 seconds of looper time, for the next start; none
            // means the path ended here.
            for (int waited = 0; next == null && waited < 20; waited++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                next = app.getNextStartedActivity();
            }
            if (next == null) break;
            // The screen left behind goes through its lifecycle as on a device.
            controller.pause().stop();
            if (activity.isFinishing()) controller.destroy();
            // Passes the intent along so its extras reach the next screen.
            controller = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        }
        assertEquals(List.of(SplashActivity.class, LanguageActivity.class), screens);
    }

    private static void printText(View view) {
        // isShown is false when the view or any ancestor is hidden, so hidden subtrees are skipped
        // whole.
        if (!view.isShown()) return;
        // Buttons count too, being TextViews; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
