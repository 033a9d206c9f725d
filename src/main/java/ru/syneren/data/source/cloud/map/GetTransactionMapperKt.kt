/*
 * Merges a store purchase into the stored PurchaseModel for its sku. The saved period is widened
 * rather than replaced: the earliest purchase time becomes purchase and start date, and the latest
 * computed end date is kept. Subscription end dates are then moved forward by whole periods until
 * they pass the current time. A cancelled purchase deletes the model and yields null. Errors are
 * logged, not thrown, so a partly updated model can still be returned.
 */
@file:JvmName("GetTransactionMapperKt")

package ru.syneren.data.source.cloud.map

import java.util.Calendar
import java.util.Date
import ru.syneren.appinfo.AppInfo
import ru.syneren.data.entity.purchase.PurchaseModel
import ru.syneren.publog.NapLoggerFabric
import ru.syneren.purchase.tools.Purchase

private var PURCHASE_STATE_CANCELLED = 1

private val log = NapLoggerFabric.create(GetTransactionMapper::class.java.simpleName)

fun mapTransaction(purchase: Purchase, token: String): PurchaseModel? {
    return PurchaseModel.getOrCreate(purchase.sku).also { transaction ->
        try {
            val monthCount = if (purchase.itemType == "subs") {
                // A subscription sku missing from AppInfo gets 0 months, so its end date equals
                // its purchase date.
                AppInfo.subscriptions.find { it.sku == purchase.sku }?.monthCount ?:0
            } else {
                0
            }
            val purchaseDate = Date(purchase.purchaseTime)
            val endDate = increaseDateTo(monthCount, purchaseDate)

            transaction.source = "google"
            transaction.sku = purchase.sku
            transaction.orderId = purchase.orderId
            transaction.type = purchase.itemType

            if (purchase.purchaseState == PURCHASE_STATE_CANCELLED) {
                transaction.delete()
                return null
            }

            if (purchaseDate != transaction.purchaseDate) {
                if (transaction.purchaseDate == null || purchaseDate.time < transaction.purchaseDate!!.time) {
                    transaction.purchaseDate = purchaseDate
                    transaction.startDate = purchaseDate
                }

                if (transaction.endDate == null || endDate.time > transaction.endDate!!.time) {
                    transaction.endDate = endDate
                }
            }

            try {
                if (transaction.type == "subs") {
                    val endDate = clampEndDate(transaction.endDate, monthCount)

                    if (endDate.time != transaction.endDate!!.time) {
                        transaction.endDate = endDate
                    }
                }
            } catch (t: Throwable) {
                log.e(t)
            }

            transaction.token = token
        } catch (t: Throwable) {
            log.e(t)
        }
        log.i("sku=${transaction.sku}, type=${transaction.type}")
    }
}

private fun clampEndDate(endDate: Date, monthCount: Int): Date {
    var date = endDate
    var iteration = 0
    val currDate = Date()
    // Capped at 100 steps. Example: end 15 Jan, one month, now 20 Mar gives 15 Feb, 15 Mar, then
    // 15 Apr. With monthCount 0 the date never moves, so the loop runs all 100 times and returns
    // it unchanged.
    while (currDate.time > date.time && iteration < 100) {
        date = increaseDateTo(monthCount, date)
        iteration++
    }
    return date
}

private fun increaseDateTo(monthCount: Int, date: Date): Date {
    val cal = Calendar.getInstance()
    cal.time = date
    cal.add(Calendar.MONTH, monthCount)
    return cal.time
}
