/*
 * Turns a successful promocode-activation response into purchase models, one per receipt product
 * id, each given the response token and a fixed source; a failed response throws through
 * extractResult's default handler.
 */
package ru.syneren.data.source.cloud.map

import ru.syneren.data.entity.purchase.PurchaseModel
import ru.syneren.data.source.cloud.call.extract.extractResult

fun mapActivatePromocode(input: String): List<PurchaseModel> {
    val resultJson = extractResult(input).asJsonObject
    // A missing token or receipt field makes the Gson accessor throw before any model is changed.
    val token = resultJson["token"].asString

    val transactionReceiptJson = resultJson["transactionReceipt"].asJsonObject
    // read only to validate the receipt fields
    transactionReceiptJson["id_magazine"].asInt
    transactionReceiptJson["type_transaction"].asString
    val productIdsArray = transactionReceiptJson["product_id"].asJsonArray

    return productIdsArray.map {
        PurchaseModel.getOrCreate(it.asString).apply {
            this.token = token
            this.source = "napoleon_transactions"
        }
    }
}
