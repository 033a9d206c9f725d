/*
 * Fetches price details for product criteria in chunks of at most 20 ids per getSkuDetails
 * request. Each chunk's DETAILS_LIST JSON array is parsed into TransactionInfo records carrying
 * the product id, the transaction type, the price string and the matching criterion's month count.
 * Chunks are requested in order and their results appended, so the output follows chunk order. Any
 * failure in any chunk aborts the whole call.
 */
package ru.syneren.purchase.call

import android.os.Bundle
import android.util.Log

import com.google.gson.JsonParser

import ru.syneren.purchase.exception.IabHelperNotAvailableException
import ru.syneren.purchase.rx.transactions_info.criteria.GetTransactionInfoCriteria
import ru.syneren.purchase.rx.transcations_get.TransactionInfo
import ru.syneren.purchase.tools.IabHelper

private const val TAG = "callGetTransactionsInfo"

fun callGetTransactionsInfo(helper: IabHelper?,
                            criterias: List<GetTransactionInfoCriteria>,
                            transactionType: String): List<TransactionInfo> {

    // For example, 45 criteria become chunks of 20, 20 and 5, each sent as one request. An empty
    // list makes no request and returns an empty result.
    val criteriasParts = criterias.split(20) //Api v3

    val info = mutableListOf<TransactionInfo>()
    criteriasParts.forEach { criteriasPart ->
        val ids = criteriasPart.mapTo(arrayListOf()) {
            it.productId
        }

        val skuDetails = try {
            // A null helper throws IabHelperNotAvailableException here, but only when there is at
            // least one chunk to request.
            helper ?: throw IabHelperNotAvailableException()
            Bundle().apply {
                this.putStringArrayList("ITEM_ID_LIST", ids)
            }.let {
                helper.mService.getSkuDetails(
                        3 /*Api version*/,
                        helper.mContext.packageName /*Package name*/,
                        transactionType, /*Subs / in-app*/
                        it)
            }
        }
        catch (e: Exception){
            throw e
        }

        val criteriasPartInfo = try {
            val skuDetailsString = skuDetails["DETAILS_LIST"].toString()

            skuDetailsString
                    .let {
                        JsonParser().parse(it).asJsonArray
                    }
                    .mapTo(mutableListOf()) {
                        val skuDetailsJson = it.asJsonObject
                        val productId = skuDetailsJson.get("productId").asString
                        // Each id in the response must match a criterion in the same chunk.
                        // Otherwise !! throws, and the catch below logs the error and rethrows it.
                        val monthPeriod = criteriasPart.find {
                            it.productId == productId
                        }!!.monthCount
                        TransactionInfo(productId, transactionType, skuDetailsJson.get("price").asString, monthPeriod)
                    }
        }
        catch (e: Throwable){
            Log.e(TAG, Log.getStackTraceString(e))
            throw e
        }

        info.addAll(criteriasPartInfo)
    }

    return info
}

/**
 * @param partitionSize - for API v3 - max 20 items in piece
 */
private fun <T> List<T>.split(partitionSize: Int): List<List<T>> =
        when {
            this.isEmpty() -> emptyList() // to avoid extra trash in lists of lists

            // A size below 1 is rejected only for non-empty lists, because the empty check comes
            // first.
            partitionSize < 1 -> throw IllegalArgumentException("partitionSize must be positive")

            else -> {
                mutableListOf<MutableList<T>>().apply {
                    var entry = mutableListOf<T>()
                    this@split.forEach {
                        // A full chunk is stored before the next item is added. With size 2, the
                        // items 1 to 5 give [1,2], [3,4] and [5]. The final add therefore always
                        // stores a non-empty chunk.
                        if(entry.size == partitionSize) {
                            add(entry)
                            entry = mutableListOf()
                        }

                        entry.add(it)
                    }
                    add(entry)
                }

            }
        }
