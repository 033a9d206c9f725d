/*
 * Holds one transaction's product id, type, price and optional month count.
 */
package ru.syneren.purchase.rx.transcations_get

data class TransactionInfo(
        val productId: String,
        val transactionType: String,
        val price: String,
        val monthCount: Int?
)
