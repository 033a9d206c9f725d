/*
 * Top-level constants naming the in-app and subscription transaction types.
 */
package ru.syneren.purchase.rx.transcations_get

val inAppType = "inapp"
val subsType = "subs"
