/*
 * Fetches the current magazine's banners from the cloud, saves each one under that magazine,
 * prunes stored banners, and emits on the io scheduler only the banners that match the requested
 * orientation. Each emitted UniversalBannerModel gets a URL built from the banner and magazine
 * ids, with 0 as its second argument.
 */
package ru.syneren.data.source.rx.data_source.banners

import io.adev.rxwrapper.RxAdapter
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import ru.syneren.data.entity.banner.UniversalBannerModel
import ru.syneren.data.entity.magazine.MagazineModel20
import ru.syneren.data.service.getBannerUrl
import ru.syneren.data.source.cloud.call.callBanners
import ru.syneren.data.source.local.Banners
import ru.syneren.data.source.rx.data_source.banners.criteria.GetBannersCriteria

class CloudGetBannersDataSource : RxAdapter<List<UniversalBannerModel>, GetBannersCriteria>(Schedulers.io()) {

    override fun execute(emitter: ObservableEmitter<List<UniversalBannerModel>>, criteria: GetBannersCriteria?) {


        val magazine = MagazineModel20.getCurrentMagazine()
        val bannerModels = callBanners(magazine.magazineId)

        bannerModels.forEach {
            it.magazineModel20 = magazine
            it.save()
        }

        // The pruning runs after the saves, and the ids of the fetched banners are passed as the
        // actual ones.
        Banners.clearAllApi10Banners()
        val actualBannerIds = bannerModels.map { it.bannerId }
        Banners.clearNotActualBannerModels(actualBannerIds, magazine)

        // The criteria must not be null here; a land of true keeps only the banners whose hor() is
        // true.
        val landBannerModels = bannerModels.filter { it.hor() == criteria!!.land }

        val banners = landBannerModels.map {
            val url = getBannerUrl(it.bannerId, magazine.magazineId)
            UniversalBannerModel(it.bannerId, 0, url, it.href, criteria!!.land)
        }

        emitter.onNext(banners)

    }
}
