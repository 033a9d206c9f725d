/*
 * Pairs a product id with an optional month count as one lookup.
 */
package ru.syneren.purchase.rx.transactions_info.criteria

data class GetTransactionInfoCriteria(val productId: String, val monthCount: Int?)
