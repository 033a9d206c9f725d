/*
 * Emits the subscription list held in AppInfo as a single onNext, ignoring the Unit criteria and
 * passing the io scheduler to RxAdapter.
 */
package ru.syneren.data.source.rx.data_source.subscriptions_get

import io.adev.rxwrapper.RxAdapter
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import ru.syneren.appinfo.AppInfo
import ru.syneren.appinfo.Subscription

class MetaGetSubscriptionsDataSource : RxAdapter<List<Subscription>, Unit>(Schedulers.io()) {
    override fun execute(emitter: ObservableEmitter<List<Subscription>>, criteria: Unit?) {
        emitter.onNext(AppInfo.subscriptions)
    }
}
