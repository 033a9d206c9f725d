/*
 * Holds the RSA key, product id and transaction type for one purchase.
 */
package ru.syneren.purchase.rx.transcation_buy.criteria

data class BuyCriteria(val rsaKey: String, val productId: String, val transactionType: String)
