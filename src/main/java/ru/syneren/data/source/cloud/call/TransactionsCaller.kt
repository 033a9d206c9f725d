/*
 * Fetches the purchases currently available by posting an empty form to
 * transaction/promocodes/getDataAvailable and returns the list of purchase models that
 * mapTransactions builds from the reply.
 */
package ru.syneren.data.source.cloud.call

import okhttp3.FormBody
import okhttp3.Request
import ru.syneren.data.entity.purchase.PurchaseModel
import ru.syneren.data.source.cloud.call.client.baseUrl
import ru.syneren.data.source.cloud.call.client.callAndMap
import ru.syneren.data.source.cloud.map.mapTransactions
import ru.syneren.publog.NapLoggerFabric

private class TransactionsCaller private constructor()

private val log = NapLoggerFabric.create(TransactionsCaller::class.java.simpleName)

fun callTransactions(): List<PurchaseModel> {
    /**
     * No fields are added; post() takes a body, so an empty form is sent.
     */
    val body = FormBody.Builder()
            .build()
    val request = Request.Builder()
            .url("$baseUrl" + "transaction/promocodes/getDataAvailable")
            .post(body)
            .build()
    return callAndMap(request, ::mapTransactions)
}
