package ru.syneren.appinfo

/**
 * A subscription the app sells: its store sku, the name shown in the list and its period in months.
 */
data class Subscription(val sku: String, val name: String, val monthCount: Int)
