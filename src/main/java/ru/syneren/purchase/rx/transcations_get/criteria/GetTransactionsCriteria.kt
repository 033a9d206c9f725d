/*
 * Carries the RSA key used to obtain the IabHelper before querying transactions.
 */
package ru.syneren.purchase.rx.transcations_get.criteria

class GetTransactionsCriteria(val rsaKey: String)
