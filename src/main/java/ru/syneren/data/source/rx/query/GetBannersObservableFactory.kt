/*
 * Builds the banner list by combining a resource-backed source with a stored source and a network
 * source, all given the same GetBannersCriteria. The local and cloud observables are moved to the
 * inherited commonScheduler and passed to preferLastObservable. That stream is then paired with
 * the resource stream through combineLatestObservable, whose combiner joins the two lists.
 */
package ru.syneren.data.source.rx.query

import android.content.Context
import io.adev.log_base.LogCollector
import io.adev.rxwrapper.AbsObservableFactory
import io.adev.rxwrapper.combineLatestObservable
import io.adev.rxwrapper.preferLastObservable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import ru.syneren.data.entity.banner.UniversalBannerModel
import ru.syneren.data.source.rx.data_source.banners.CloudGetBannersDataSource
import ru.syneren.data.source.rx.data_source.banners.LocalGetBannersDataSource
import ru.syneren.data.source.rx.data_source.banners.ResourcesGetBannersDataSource
import ru.syneren.data.source.rx.data_source.banners.criteria.GetBannersCriteria
import ru.syneren.publog.NapLoggerFabric

/**
 * bannersRes is passed unchanged to the resource source together with the context.
 */
class GetBannersObservableFactory(bannersRes: Int, context: Context): AbsObservableFactory<List<UniversalBannerModel>, GetBannersCriteria>(Schedulers.io()) {
    companion object {
        private val log: LogCollector = NapLoggerFabric.create(GetBannersObservableFactory::class.java.simpleName)
    }

    /**
     * The context is wrapped in a WeakReference and is not stored elsewhere, so the factory keeps
     * no strong reference to it after construction.
     */
    private val resourcesSource = ResourcesGetBannersDataSource(bannersRes, WeakReference(context))
    private val localSource = LocalGetBannersDataSource()
    private val cloudSource = CloudGetBannersDataSource()

    override fun buildObservable(criteria: GetBannersCriteria?): Observable<List<UniversalBannerModel>> {
        // Resource banners come first, followed by local or cloud ones
        return combineLatestObservable(resourcesSource.create(criteria),
                preferLastObservable(localSource.create(criteria).observeOn(commonScheduler),
                        cloudSource.create(criteria).observeOn(commonScheduler)),
                { resources, data -> resources + data })
    }
}
