/*
 * Runs a billing purchase flow synchronously. callBuy starts the flow, parks the calling thread
 * until the listener reports, then wraps the outcome in Optional. An OK response yields the
 * returned purchase. An already-owned response triggers an inventory query to recover the existing
 * purchase for that sku. Any other response yields an Optional holding null.
 */
package ru.syneren.purchase.call

import android.app.Activity
import android.os.ConditionVariable

import ru.syneren.purchase.exception.IabHelperNotAvailableException
import ru.syneren.purchase.rx.iab_helper_get.Optional
import ru.syneren.purchase.tools.IabHelper
import ru.syneren.purchase.tools.IabResult
import ru.syneren.purchase.tools.Purchase

private const val purchaseAlreadyExistsCode = 7

fun callBuy(helper: IabHelper?, sku: String, transactionType: String, activity: Activity): Optional<Purchase> {
    if(helper == null)
        throw IabHelperNotAvailableException()

    var resultPurchase: Purchase? = null
    var alreadyOwned = false
    // The listener opens this after storing its result, and block below waits on it, so the flags
    // are read only after the callback has set them.
    val lock = ConditionVariable()
    helper.launchPurchaseFlow(activity, sku, transactionType, 10001,
            object: IabHelper.OnIabPurchaseFinishedListener {
                override fun onIabPurchaseFinished(result: IabResult, purchase: Purchase?, responseCode: Int) {
                    if(result.response == IabHelper.BILLING_RESPONSE_RESULT_OK)
                        resultPurchase = purchase
                    else if(result.response == purchaseAlreadyExistsCode || responseCode == purchaseAlreadyExistsCode){
                        resultPurchase = null
                        alreadyOwned = true
                    }
                    else
                        resultPurchase = null

                    lock.open()
                }
            }, "")
    lock.block()

    if(alreadyOwned)
        // find gives null when the inventory has no purchase with this sku; callQueryInventory
        // gives an empty list for a null helper or a failed query.
        resultPurchase = callQueryInventory(helper).find { it.sku == sku }

    return Optional(resultPurchase)
}
