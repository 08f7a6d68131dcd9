/*
 * Bridges a billing data source and stored premium state for the UI. Construction connects
 * billing, wires a restore listener and starts collecting active product IDs, which mark "pro" or
 * "pro_by_year" as owned in the repository and in state flows. restorePurchased re-queries
 * purchases and overwrites both flags, then notifies either a one-shot LiveData or an EventBus
 * event. loadPrices fills the price flows on demand, and onCleared undoes the observer and
 * connection set up in init.
 */
package purchase.viewmodel

import android.app.Activity
import android.util.Log

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.android.billingclient.api.BillingClient
import com.belteza.billing.BillingDataSourceV5
import com.belteza.wallpaper.UILApplication

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

import premium.PremiumManager
import premium.RestoreEvent

import org.greenrobot.eventbus.EventBus

class InAppPurchaseViewModel : ViewModel() {
    /**
     * Product "pro" is later queried as an in-app item and "pro_by_year" as a subscription, and
     * the billing coroutine scope runs on the IO dispatcher.
     */
    private val billingDataSource = BillingDataSourceV5.create(
        UILApplication.getInstance(), CoroutineScope(Dispatchers.IO), arrayOf("pro"), arrayOf(
            "pro_by_year"
        ), null
    )
    private val repository = PremiumManager.getInstance(UILApplication.getInstance())

    private val priceFlow = MutableStateFlow("")
    private val priceByYearFlow = MutableStateFlow<Triple<String, String, String>>(Triple("", "", ""))
    private val proLiveData = SingleLiveEvent<Boolean>()
    private val proByYearLiveData = SingleLiveEvent<Boolean>()


    /**
     * Seeded from the persisted flags so collectors see the last known status before billing
     * answers.
     */
    private val proFlow = MutableStateFlow<Boolean>(repository.isPro())
    private val proByYearFlow = MutableStateFlow<Boolean>(repository.isProByYear())

    private var restoreResult = SingleLiveEvent<Boolean>()
    /**
     * Only a true result triggers a fresh purchase query, and false is ignored.
     */
    private val restoreObserver = Observer<Boolean> { t ->
        if (t) {
            restorePurchased()
        }
    }

    init {
        billingDataSource.let {
            it.connect()
            it.setRestoreListener(restoreResult)
        }
        // observeForever has no lifecycle owner, so this observer stays attached until onCleared
        // removes it, and it bypasses SingleLiveEvent's observe override with its pending check.
        restoreResult.observeForever(restoreObserver)
        checkVip()
    }

    private fun checkVip() {
        Log.d("PurchaseDebug", "InAppPurchasedViewModel_checkVip_51: ")
        viewModelScope.launch(Dispatchers.IO) {
            // Collection lasts as long as the flow emits or viewModelScope lives, and each emitted
            // list is scanned with any ID other than the two products ignored.
            billingDataSource.activeProductIds().collect { purchases ->
                val isProAlready = !repository.isProAlready()
                purchases.forEach {
                    Log.d("PurchaseDebug", "InAppPurchasedViewModel_checkVip_55: $it")
                    when (it) {
                        "pro" -> {
                            repository.setPro(true)
                            proFlow.value = true
                            viewModelScope.launch(Dispatchers.Main){
                                proLiveData.postValue(isProAlready)
                            }

                        }

                        "pro_by_year" -> {
                            repository.setProSubscription(true)
                            repository.setProByYear(true)
                            proByYearFlow.value = true
                            viewModelScope.launch(Dispatchers.Main){
                                proLiveData.postValue(isProAlready)
                            }

                        }
                    }

                }


            }
        }

    }


    override fun onCleared() {
        super.onCleared()
        // Mirrors the two steps in init, since neither observeForever nor connect is tied to any
        // lifecycle.
        restoreResult.removeObserver(restoreObserver)
        billingDataSource.disconnect()
    }

    /**
     * The in-app "pro" result takes precedence: the subscription result only counts when the
     * in-app query returned nothing, and when both are empty both flags are cleared.
     */
    fun restorePurchased(isFromPreviewThemeScreen: Boolean = false) {
        Log.d("PurchaseDebug", "InAppPurchasedViewModel_restorePurchased_81: ")
        viewModelScope.launch(Dispatchers.IO) {
            val isProCustomized =
                billingDataSource.queryPurchases(arrayOf("pro"), BillingClient.SkuType.INAPP)
            val isProByYearCustomized =
                billingDataSource.queryPurchases(arrayOf("pro_by_year"), BillingClient.SkuType.SUBS)

            var isPro = false
            var isProByYear = false
            // With one unacknowledged and one acknowledged "pro" purchase, isPro ends true, since
            // any acknowledged purchase sets it.
            if (isProCustomized.isNotEmpty()) {
                isProCustomized.forEach {
                    // A non-empty result can still give false if no purchase is acknowledged.
                    if (it.isAcknowledged) {
                        isPro = true
                    }
                }
                Log.d("PurchaseCheck", "isPro: $isPro")
                repository.setPro(isPro)
                proFlow.value = isPro
            } else if (isProByYearCustomized.isNotEmpty()) {
                isProByYearCustomized.forEach {
                    if (it.isAcknowledged) {
                        isProByYear = true
                    }
                }
                repository.setProByYear(isProByYear)
                proByYearFlow.value = isProByYear
                Log.d("PurchaseDebug", "isProByYear: $isProByYear")
            } else {
                Log.d("PurchaseDebug", "restore: False all")

                repository.setProByYear(false)
                repository.setPro(false)
                proFlow.value = false
                proByYearFlow.value = false
            }
            // Callers from the preview screen get the combined result through proByYearLiveData,
            // and all other callers get a RestoreEvent instead, never both.
            if (isFromPreviewThemeScreen){
                // at most one of the two flags is set, depending on the branch taken above
                viewModelScope.launch(Dispatchers.Main){
                    proByYearLiveData.postValue(isPro || isProByYear)
                }
            }
            if (!isFromPreviewThemeScreen) {
                EventBus.getDefault().post(RestoreEvent(true))
            }
        }
    }


    fun getRepository(): PremiumManager {
        return repository
    }

    fun getProLiveData(): SingleLiveEvent<Boolean> {
        return proLiveData
    }

    /**
     * Must be called for prices to appear; until then, or when a source returns null, the flows
     * keep their empty initial values.
     */
    fun loadPrices() {
        viewModelScope.launch(Dispatchers.IO) {
            val priceProByYearLiveData = billingDataSource.priceByYear("pro_by_year")
            val priceProLiveData = billingDataSource.price("pro")

            // Each collect runs in its own child coroutine because collect suspends until its flow
            // ends, which would otherwise keep the second source from being read.
            launch {
                priceProByYearLiveData?.collect {
                    Log.d("PurchaseDebug", "priceProByYearLiveData: $it")
                    priceByYearFlow.value = it
                }
            }

            launch {
                priceProLiveData?.collect {
                    Log.d("PurchaseDebug", "priceProLiveData: $it")
                    priceFlow.value = it
                }
            }
        }


    }

    fun getPriceByYearFlow(): MutableStateFlow<Triple<String, String, String>> {
        return priceByYearFlow
    }

    fun getPriceFlow(): MutableStateFlow<String> {
        return priceFlow
    }

    fun getProByYearLiveData(): SingleLiveEvent<Boolean> {
        return proByYearLiveData
    }

    fun getProByYearFlow(): MutableStateFlow<Boolean> {
        return proByYearFlow
    }

    fun getProFlow(): MutableStateFlow<Boolean> {
        return proFlow
    }

    /**
     * Starts the purchase flow for the one-time "pro" product only.
     */
    fun launchPurchase(activity: Activity) {
        billingDataSource.launchPurchaseFlow(activity, "pro")
    }
}
