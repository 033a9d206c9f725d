/*
 * Carries the single store purchase to exchange for a transaction token.
 */
package ru.syneren.data.source.rx.data_source.transaction_get_token.criteria

import ru.syneren.purchase.tools.Purchase

data class GetTransactionTokenCriteria(val purchase: Purchase)
