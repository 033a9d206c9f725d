/*
 * Supplies fallback price strings from app resources, picking the in-app one or the subscription
 * one by transaction type.
 */
package ru.syneren.data.entity.purchase

import ru.syneren.data.R
import ru.syneren.purchase.rx.transcations_get.inAppType
import ru.syneren.utils.NapApplication

/**
 * Read from resources once, on first access.
 */
val defaultPriceInapp: String by lazy { NapApplication.appContext.getString(R.string.defaultPriceInapp) }
val defaultPriceSubs: String by lazy { NapApplication.appContext.getString(R.string.defaultPriceSubs) }

fun defaultPrice(transactionType: String): String =
    if (transactionType == inAppType) defaultPriceInapp else defaultPriceSubs
