/*
 * Reads banner drawables from a typed-array resource and emits them as UniversalBannerModel
 * objects for the requested orientation, on the io scheduler. Results are cached per resource id
 * and orientation in a map shared by all instances, so later calls with a cached key skip the
 * resources. The context is held weakly; if it has been collected and nothing is cached, an error
 * is emitted instead.
 */
package ru.syneren.data.source.rx.data_source.banners

import android.content.Context
import io.adev.rxwrapper.RxAdapter
import io.adev.rxwrapper.safeOnError
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import ru.syneren.data.entity.banner.UniversalBannerModel
import ru.syneren.data.exception.ContextNotAvailableException
import ru.syneren.data.source.rx.data_source.banners.criteria.GetBannersCriteria

class ResourcesGetBannersDataSource(private val bannersRes: Int,
                                    private val contextWeak: WeakReference<Context>) : RxAdapter<List<UniversalBannerModel>, GetBannersCriteria>(Schedulers.io()) {

    override fun execute(emitter: ObservableEmitter<List<UniversalBannerModel>>, criteria: GetBannersCriteria?) {

        // Once filled for a resource and orientation, the cache is returned for every later call
        // with the same ones.
        cache[bannersRes to criteria!!.land]?.let {
            emitter.onNext(it)
            return
        }

        val context = contextWeak.get()

        // With no context and no cached list, a ContextNotAvailableException goes out through
        // safeOnError.
        if (context == null) {
            emitter.safeOnError(ContextNotAvailableException())
            return
        }

        val bannersArray = context.resources.obtainTypedArray(bannersRes)

        // An entry that is not a resource gives -1 as its id; every model has a banner id of -1
        // and no URL or href.
        val res = (0 until bannersArray.length())
                .map { bannersArray.getResourceId(it, -1) }
                .map { id -> UniversalBannerModel(-1, id, null, null, criteria.land) }

        // The array is recycled only after all ids have been read, because a recycled TypedArray
        // must not be used again.
        bannersArray.recycle()

        emitter.onNext(res)
        cache[bannersRes to criteria.land] = res
    }

    companion object {
        // Shared across instances: banners are read from resources only once per resource and
        // orientation
        private val cache = ConcurrentHashMap<Pair<Int, Boolean>, List<UniversalBannerModel>>()
    }
}
