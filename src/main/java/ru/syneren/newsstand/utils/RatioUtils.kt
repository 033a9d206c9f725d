/*
 * Scales integer sizes by aspect ratios, chosen by orientation and by whether the app runs on a
 * tablet.
 */
@file:JvmName("RatioUtils")
@file:JvmMultifileClass

package ru.syneren.newsstand.utils

import ru.syneren.utils.NapApplication

internal fun Int.applyRatio(ratio: Double): Int {
    // Rounds up, so 101 with ratio 0.75 gives 75.75 and then 76.
    return Math.ceil(this * ratio).toInt()
}

internal const val portCoverRatio = 1.3333333333333333
internal const val portTabBannerRatio = 0.4296875
internal const val portPhoneBannerRatio = 0.43156199677938806

internal const val landTabBannerRatio = 0.322265625
internal const val landPhoneBannerRatio = 0.43156199677938806

internal const val landCoverRatio = 0.75

internal fun bannerRatio(land: Boolean) = if (NapApplication.isTab) {
    if (land) landTabBannerRatio else portTabBannerRatio
} else {
    // Phones use the portrait banner ratio in both orientations.
    portPhoneBannerRatio
}

internal fun coverRatio(land: Boolean) = if (land) landCoverRatio else portCoverRatio
