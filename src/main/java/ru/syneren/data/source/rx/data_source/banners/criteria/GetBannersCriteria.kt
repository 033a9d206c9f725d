/*
 * Data class wrapping one Boolean flag, land, with value equality.
 */
package ru.syneren.data.source.rx.data_source.banners.criteria

data class GetBannersCriteria(val land: Boolean)
