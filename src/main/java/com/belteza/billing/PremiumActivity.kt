/*
 * PremiumActivity is a premium-upgrade screen backed by InAppPurchaseViewModel: it shows prices
 * from the view model's flows, starts a purchase or restore when buttons are tapped, and reports
 * results with toasts. Clicks go to the view model, and its LiveData and flows come back through
 * observer() to the result handlers. configApp is assigned in initViews, and both onPurchaseResult
 * and the yearly-price collector read it, so they throw if they run before initViews has run.
 */
package com.belteza.billing

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.kunkun.belteza.R
import com.belteza.main.main.BaseActivity
import com.belteza.main.main.MainActivity
import common.ResetActivityEvent
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import premium.PremiumManager
import purchase.viewmodel.InAppPurchaseViewModel
import databinding.ActivityPremiumBinding

class PremiumActivity : BaseActivity<ActivityPremiumBinding>() {
    private lateinit var configApp: PremiumManager
    private val viewModel:InAppPurchaseViewModel by viewModels()
    private var lastValue: String = ""

    /**
     * A false result is ignored. On true, refreshVip decides which toast to show, and the LiveData
     * is then reset to false.
     */
    private fun onPurchaseResult(isSuccess: Boolean) {
        if (!isSuccess) return
        if (configApp.refreshVip()) {
            Toast.makeText(
                this,
                R.string.text_congratulation_vip_member,
                Toast.LENGTH_LONG
            ).show()
        } else {
            Toast.makeText(
                this,
                R.string.text_purchase_failed,
                Toast.LENGTH_LONG
            ).show()
        }
        // Resetting to false makes the observer call this method again with false, which returns
        // at the first check, so there is no loop.
        viewModel.getProLiveData().value = false
    }

    /**
     * Only shows a toast for the restore result and changes no state here.
     */
    private fun onRestoreResult(isSuccess: Boolean) {
        if (isSuccess) {
            Toast.makeText(
                this,
                R.string.text_restore_complete,
                Toast.LENGTH_LONG
            ).show()
        } else {
            Toast.makeText(
                this,
                R.string.text_restore_failed,
                Toast.LENGTH_LONG
            ).show()
        }
    }

    // Connected if either the mobile or the wifi network is up
    private fun isNetworkAvailable(context: Context): Boolean {
        // Mobile is checked before wifi. A null NetworkInfo for either type compares unequal to
        // CONNECTED, so it counts as offline.
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        if (activeNetworkInfo?.state == NetworkInfo.State.CONNECTED) {
            return true
        }
        val wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        return wifiNetworkInfo?.state == NetworkInfo.State.CONNECTED
    }

    /**
     * VIP users only get the congratulation toast. Everyone else starts a purchase when a network
     * is up, or gets a short no-internet toast when it is not.
     */
    private fun onPremiumClick(view: View) {
        if (PremiumManager.getInstance(this).isVip) {
            Toast.makeText(
                this,
                R.string.text_congratulation_vip_member,
                Toast.LENGTH_LONG
            ).show()
        } else {
            if (isNetworkAvailable(this))
                viewModel.launchPurchase(this)
            else
                Toast.makeText(
                    this,
                    getString(R.string.no_internet),
                    Toast.LENGTH_SHORT
                ).show()
        }
    }

    private fun onRestoreClick(view: View) {
        viewModel.restorePurchased(true)
    }

    private fun onBackClick(view: View) {
        onBackRequested()
    }

    /**
     * Uses a new PremiumManager for configApp but getInstance for the VIP check; a VIP user has
     * the ad view hidden here.
     */
    override fun initViews() {
        configApp = PremiumManager(this)
        viewModel.loadPrices()
        if (PremiumManager.getInstance(this).isVip) {
            getBinding().adView.hide()
        }
    }

    override fun observer() {
        // Each collector runs only while the activity is at least STARTED, is cancelled on stop,
        // and starts collecting again on the next start.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.getPriceFlow().collect {
                    // The button text is the emitted price, a space, then the one-time-purchase
                    // label, e.g. "4.99" gives "4.99 " followed by the label text.
                    getBinding().btnPurchaseByYear.text =
                        String.format("%s %s",it, getString(R.string.text_settings_one_time_purchase))
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The emitted value is a triple: first is the price, second the sku, third is
                // stored in lastValue.
                viewModel.getPriceByYearFlow().collect {price->
                    val priceForYear: String = if (configApp.isSubscribed) {
                        ""
                    } else {
                        price.first
                    }
                    val sku = price.second
                    // For a subscribed user priceForYear is forced to "", so refreshVip is
                    // skipped; for an unsubscribed user with price "9.99" it runs.
                    if (priceForYear.isNotEmpty()) {
                        configApp.refreshVip()
                    }
                    lastValue = price.third
                    getBinding().tvNotifications.text = getString(R.string.text_note_1)
                }
            }
        }

        // Purchase results go to onPurchaseResult and the by-year LiveData goes to
        // onRestoreResult.
        viewModel.getProLiveData().observe(this) { onPurchaseResult(it) }
        viewModel.getProByYearLiveData().observe(this) { onRestoreResult(it) }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.getProFlow().collect {
                    if (it) {
                        // A true value posts a sticky ResetActivityEvent naming MainActivity
                        // before this screen finishes. A false value does nothing.
                        EventBus.getDefault()
                            .postSticky(ResetActivityEvent(true, MainActivity::class.java.simpleName))
                        onBackRequested()
                    }
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.getProByYearFlow().collect {
                }
            }
        }
    }


    override fun initListeners() {
        getBinding().imageViewBack.setOnClickListener(this::onBackClick)
        getBinding().btnPurchaseByYear.setOnClickListener(this::onPremiumClick)
        getBinding().btnRestore.setOnClickListener(this::onRestoreClick)
    }


    /**
     * Back, from the system or the back image, just finishes this activity.
     */
    override fun onBackRequested() {
        finish()
    }

    override fun inflateBinding(): ActivityPremiumBinding {
        return ActivityPremiumBinding.inflate(layoutInflater)
    }

}
