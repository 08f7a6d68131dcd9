/*
 * Wraps a Play Billing client behind two state flows. Once connect gets OK, it asks for product
 * details of both types and reads the owned purchases; the purchase listener reads them again
 * after each successful purchase. Every purchase answer goes through store, which replaces that
 * type's owned ids and acknowledges new purchases. Details merge into a map by product id, which
 * price, priceByYear and launchPurchaseFlow read, so they yield nothing until the details query
 * has answered.
 */
package com.belteza.billing

import android.app.Activity
import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.update
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The billing client behind flows: the owned product ids and the prices of the known products.
 */
class BillingDataSourceV5 private constructor(
    app: Application,
    private val inappIds: Array<String>,
    private val subsIds: Array<String>
) {
    /**
     * On an OK update both types are queried again rather than using the purchases passed in, so
     * owned holds the full set per type.
     */
    private val billingClient = BillingClient.newBuilder(app)
        .setListener { result, _ -> if (result.responseCode == BillingClient.BillingResponseCode.OK) refreshPurchases() }
        .enablePendingPurchases()
        .build()

    /** Owned product ids by product type. */
    private val owned = MutableStateFlow(mapOf<String, List<String>>())
    /**
     * Details by product id across both types; a later answer for an id replaces the earlier one.
     */
    private val skuDetails = MutableStateFlow(mapOf<String, SkuDetails>())
    /**
     * Told only if set before the connection answers; postValue works from whatever thread the
     * callback uses.
     */
    private var restoreListener: MutableLiveData<Boolean>? = null

    fun connect() {
        billingClient.startConnection { result ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                querySkuDetails(BillingClient.SkuType.INAPP, inappIds)
                querySkuDetails(BillingClient.SkuType.SUBS, subsIds)
                refreshPurchases()
                restoreListener?.postValue(true)
            }
        }
    }

    fun disconnect() = billingClient.endConnection()

    /** Gets true once the client has connected, so the purchases can be restored. */
    fun setRestoreListener(listener: MutableLiveData<Boolean>) {
        restoreListener = listener
    }

    /** Emits only when the owned ids change, not on every query that finds the same ones. */
    fun activeProductIds(): Flow<List<String>> = owned.map { it.values.flatten() }.distinctUntilChanged()

    /**
     * Suspends until the client answers. store still records every purchase of the type, but only
     * purchases with a product in ids are returned; for example, ids [a] with purchases of [a, b]
     * and [c] returns only the first.
     */
    suspend fun queryPurchases(ids: Array<String>, type: String): List<Purchase> = suspendCoroutine { cont ->
        billingClient.queryPurchasesAsync(type) { _, purchases ->
            store(type, purchases)
            cont.resume(purchases.filter { purchase -> purchase.skus.any { it in ids } })
        }
    }

    /** The price of a one-time product. */
    fun price(id: String): Flow<String>? =
        if (id in inappIds) skuDetails.mapNotNull { it[id]?.price } else null

    /** Price, product id and billing period (ISO 8601, such as P1Y) of a subscription. */
    fun priceByYear(id: String): Flow<Triple<String, String, String>>? =
        if (id in subsIds) skuDetails.mapNotNull { details ->
            details[id]?.let { Triple(it.price, it.sku, it.subscriptionPeriod) }
        } else null

    fun launchPurchaseFlow(activity: Activity, id: String) {
        // Nothing happens if the details for id have not arrived, since the billing flow is built
        // from them.
        val details = skuDetails.value[id] ?: return
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build())
    }

    private fun refreshPurchases() {
        // Each answer replaces only its own type's entry, so a subs answer never wipes the
        // one-time products.
        for (type in arrayOf(BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS)) {
            billingClient.queryPurchasesAsync(type) { _, purchases -> store(type, purchases) }
        }
    }

    /** Also acknowledges each purchase not acknowledged yet: the store refunds one that stays so. */
    private fun store(type: String, purchases: List<Purchase>) {
        // Example: owned {inapp: [x]} and a subs answer with [y] gives {inapp: [x], subs: [y]}; an
        // empty answer clears that type.
        owned.update { it + (type to purchases.flatMap { purchase -> purchase.skus }) }
        purchases.filter { !it.isAcknowledged }.forEach { purchase ->
            val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            // The result is ignored; a purchase still unacknowledged is tried again the next time
            // store sees it.
            billingClient.acknowledgePurchase(params) {}
        }
    }

    private fun querySkuDetails(type: String, ids: Array<String>) {
        val params = SkuDetailsParams.newBuilder().setSkusList(ids.toList()).setType(type).build()
        billingClient.querySkuDetailsAsync(params) { _, list ->
            skuDetails.update { details -> details + list.associateBy { it.sku } }
        }
    }

    companion object {
        /** scope and autoConsumeIds are not needed: nothing is consumed and the client calls back. */
        fun create(
            app: Application,
            scope: CoroutineScope,
            inappIds: Array<String>,
            subsIds: Array<String>,
            autoConsumeIds: Array<String>?
        ) = BillingDataSourceV5(app, inappIds, subsIds)
    }
}
