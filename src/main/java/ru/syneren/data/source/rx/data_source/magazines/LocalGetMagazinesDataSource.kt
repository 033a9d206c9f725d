/*
 * Emits magazines from local storage, narrowed to the saved current login when one exists.
 */
package ru.syneren.data.source.rx.data_source.magazines

import io.adev.rxwrapper.RxAdapter
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import ru.syneren.data.entity.magazine.MagazineModel20
import ru.syneren.data.source.local.Magazines
import ru.syneren.utils.storage.FN
import ru.syneren.utils.storage.SavedInfo

class LocalGetMagazinesDataSource : RxAdapter<List< MagazineModel20>, Unit>(
        Schedulers.io()
) {
    override fun execute(
            emitter: ObservableEmitter< List< MagazineModel20>>,
            criteria : Unit?
    ) {
        // A null login means no user is saved, so the unfiltered list from Magazines.getMagazines
        // is emitted instead of the per-login list.
        val currentLogin = SavedInfo.get(FN.CURRENT_LOGIN)

        emitter.onNext(
                if (currentLogin != null) Magazines.getMagazinesByLogin(
                        currentLogin
                ) else Magazines.getMagazines()
        )
    }
}
