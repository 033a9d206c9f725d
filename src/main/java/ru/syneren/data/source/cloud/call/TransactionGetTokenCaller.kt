/*
 * Reports a store purchase to get a transaction token. It posts the purchase fields, the app id
 * and the package name as a form to an endpoint chosen by the purchase type.
 * mapGetTransactionToken turns the reply into the returned string.
 */
package ru.syneren.data.source.cloud.call

import okhttp3.FormBody
import okhttp3.Request
import ru.syneren.appinfo.AppInfo
import ru.syneren.data.source.cloud.call.client.baseUrl
import ru.syneren.data.source.cloud.call.client.callAndMap
import ru.syneren.data.source.cloud.map.mapGetTransactionToken

/**
 *
 * @param type         - "subs" или "inapp"
 * @param magazineId   - id магазина
 */
fun callGetTransactionToken(type: String,
                            magazineId: Int,
                            publisherId: Int,
                            productId: String,
                            orderId: String,
                            purchaseTime: Long,
                            purchaseState: Int,
                            purchaseToken: String): String {

    val body = FormBody.Builder()
            .add("id_app", AppInfo.appId.toString())
            .add("id_magazine", magazineId.toString())
            .add("id_publisher", publisherId.toString())
            .add("productId", productId)
            .add("orderId", if (orderId == "") "1" else orderId)
            .add("purchaseTime", purchaseTime.toString())
            .add("purchaseState", purchaseState.toString())
            .add("purchaseToken", purchaseToken)
            .add("packageName", AppInfo.applicationId)
            .add("autoRenewing", (type == "subs").toString())
            .build()

    // Any type other than "subs" or "inapp" throws IllegalArgumentException here, after the body
    // is built but before a request exists; "inapp" selects transaction/purchase/android.
    val typeFormatted = when (type) {
        "subs" -> "transaction/subscription/android"
        "inapp" -> "transaction/purchase/android"
        else -> throw IllegalArgumentException("type can not be $type")
    }

    val request = Request.Builder()
            .url("$baseUrl" + typeFormatted)
            .post(body)
            .build()
    return callAndMap(request, ::mapGetTransactionToken)
}
