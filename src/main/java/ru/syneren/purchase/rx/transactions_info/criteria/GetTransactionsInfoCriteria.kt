/*
 * Groups one RSA key, one transaction type and several per-product lookups.
 */
package ru.syneren.purchase.rx.transactions_info.criteria

data class GetTransactionsInfoCriteria(val rsaKey: String , val criterias: List<GetTransactionInfoCriteria>, val transactionType: String)
