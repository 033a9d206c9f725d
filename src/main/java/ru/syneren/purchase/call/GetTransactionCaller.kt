/*
 * Returns the purchases list from an inventory query. It returns an empty list when the helper is
 * null or when the query throws, and in that case it logs the stack trace.
 */
package ru.syneren.purchase.call

import android.util.Log

import ru.syneren.purchase.tools.IabHelper
import ru.syneren.purchase.tools.Purchase

private const val TAG = "callQueryInventory"

fun callQueryInventory(helper: IabHelper?): List<Purchase> {
    return try {
        if(helper == null)
            emptyList()
        else {
            val inv = helper.queryInventory(true, null)
            inv.purchasesList
        }
    } catch (e: Throwable){
        Log.e(TAG, Log.getStackTraceString(e))
        emptyList()
    }
}
