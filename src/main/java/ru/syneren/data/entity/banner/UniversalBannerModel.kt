package ru.syneren.data.entity.banner

/**
 * A banner to show: from the server ([url], resId 0) or from the app's resources ([resId], bannerId -1).
 */
data class UniversalBannerModel(val bannerId: Int, val resId: Int, val url: String?, val href: String?, val land: Boolean)
