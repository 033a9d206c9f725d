/*
 * Fetches the magazine list through callMagazines and emits it once to the emitter; the adapter is
 * built with the RxJava io scheduler and takes no criteria.
 */
package ru.syneren.data.source.rx.data_source.magazines

import io.adev.rxwrapper.RxAdapter
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import ru.syneren.data.entity.magazine.MagazineModel20
import ru.syneren.data.source.cloud.call.callMagazines

class CloudGetMagazinesDataSource : RxAdapter<List< MagazineModel20>, Unit>(
        Schedulers.io()
) {
    override fun execute(
            emitter: ObservableEmitter< List< MagazineModel20>>,
            criteria : Unit?
    ) {
        val magazines = callMagazines()
        emitter.onNext(magazines)
    }

}
