/*
 * Lists subscriptions offered for sale and reports which one the user tapped. Transaction info
 * given to setData stays in this object across calls, and it should be set before show; otherwise
 * every row is skipped. show keeps only subscriptions from AppInfo that have a matching product
 * with a price, formats each as a row, and passes the tapped row's sku on.
 */
package ru.syneren.newsstand.view.dialog

import android.app.Activity
import android.app.AlertDialog
import android.widget.ArrayAdapter

import java.util.Locale

import ru.syneren.appinfo.AppInfo
import ru.syneren.newsstand.R
import ru.syneren.purchase.rx.transcations_get.TransactionInfo

object SubscriptionsDialog {

    private var data: List<TransactionInfo> = emptyList()

    fun setData(data: List<TransactionInfo>) {
        this.data = data
    }

    fun show(activity: Activity, onBuySubscriptionClick: (String) -> Unit) {
        val subs = AppInfo.subscriptions
        // With no configured subscriptions, no dialog is shown at all.
        if (subs.size == 0) return
        val displayData = mutableListOf<String>()
        // Skus of the shown rows, in the same order as displayData
        val displayedSkus = mutableListOf<String>()
        val format = activity.getString(R.string.subscription_format)
        subs.forEach { subscription ->
            data.find { it.productId == subscription.sku }?.let {
                it.price?.let { productPrice ->
                    displayData.add(String.format(Locale.getDefault(), format, subscription.name, productPrice))
                    displayedSkus.add(subscription.sku)
                }
            }
        }
        AlertDialog.Builder(activity)
                .setAdapter(ArrayAdapter(activity, R.layout.view_subscription_item, displayData)) { _, which ->
                    displayedSkus[which].let {
                        onBuySubscriptionClick(it)
                    }
                }.show()
    }

}
