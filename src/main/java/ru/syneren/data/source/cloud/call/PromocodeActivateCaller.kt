/*
 * Activates a promocode for a magazine by posting a form with the magazine id and the code to the
 * promocode activation endpoint, then returns the purchase list that mapActivatePromocode builds
 * from the reply via callAndMap.
 */
package ru.syneren.data.source.cloud.call

import okhttp3.FormBody
import okhttp3.Request
import ru.syneren.data.entity.purchase.PurchaseModel
import ru.syneren.data.source.cloud.call.client.baseUrl
import ru.syneren.data.source.cloud.call.client.callAndMap
import ru.syneren.data.source.cloud.map.mapActivatePromocode

fun callActivatePromocode(promocode: String, magazineId: Int): List<PurchaseModel> {
    val body = FormBody.Builder()
            .add("id_magazine", magazineId.toString())
            .add("promocode", promocode)
            .build()
    val request = Request.Builder()
        .url("$baseUrl" + "transaction/promocodes/activationPromocodes")
        .post(body)
        .build()
    return callAndMap(request, ::mapActivatePromocode)
}
