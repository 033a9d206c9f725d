/*
 * Receives the banner the user tapped in the banner pager.
 */
package ru.syneren.newsstand.view.adapter.banners

import ru.syneren.data.entity.banner.UniversalBannerModel

interface BannerItemCallback {
    fun onBannerClick(banner: UniversalBannerModel)
}
