/*
 * Emits a one-element magazine list built from values held in AppInfo rather than fetched from the
 * network or read from local storage.
 */
package ru.syneren.data.source.rx.data_source.magazines

import io.adev.rxwrapper.RxAdapter
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import ru.syneren.appinfo.AppInfo
import ru.syneren.data.entity.magazine.MagazineModel20

class MetaGetMagazinesDataSource : RxAdapter<List< MagazineModel20>, Unit>(
        Schedulers.io()
) {
    override fun execute(
            emitter: ObservableEmitter< List< MagazineModel20>>,
            criteria : Unit?
    ) {

        // The magazine, user, role and publisher fields from AppInfo are passed in this order, and
        // the returned model is the only list entry.
        val magazine = MagazineModel20.addMagazineIfNeeded(
                AppInfo.magazineId,
                AppInfo.magazineName,
                AppInfo.userEmail,
                AppInfo.userLogin,
                AppInfo.roles,
                AppInfo.publisherId,
                AppInfo.publisherName
        )

        emitter.onNext(listOf(magazine))
    }
}
