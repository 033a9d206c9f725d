/*
 * Builds the banner list for the requested orientation from the banners stored for the current
 * magazine, without any network call, and emits it once on the io scheduler. Each result gets a
 * URL from getBannerUrl, built the same way as in the cloud source.
 */
package ru.syneren.data.source.rx.data_source.banners

import io.adev.rxwrapper.RxAdapter
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import ru.syneren.data.entity.banner.BannerModel20
import ru.syneren.data.entity.banner.UniversalBannerModel
import ru.syneren.data.entity.magazine.MagazineModel20
import ru.syneren.data.service.getBannerUrl
import ru.syneren.data.source.local.Banners
import ru.syneren.data.source.rx.data_source.banners.criteria.GetBannersCriteria

class LocalGetBannersDataSource : RxAdapter<List<UniversalBannerModel>, GetBannersCriteria>(Schedulers.io()) {

    override fun execute(emitter: ObservableEmitter<List<UniversalBannerModel>>, criteria: GetBannersCriteria?) {

        val magazine = MagazineModel20.getCurrentMagazine()

        val dbBannerModels: List<BannerModel20> = Banners.getBannerModels20(magazine, criteria!!.land)

        // The stored list is filtered again by comparing hor() with land, so only the requested
        // orientation is emitted even if the query returns other banners.
        val landBannerModels = dbBannerModels.filter { it.hor() == criteria.land }

        val bannerModels = landBannerModels.map {
            val url = getBannerUrl(it.bannerId, magazine.magazineId)
            UniversalBannerModel(it.bannerId, 0, url, it.href, criteria.land)
        }

        emitter.onNext(bannerModels)

    }

}
