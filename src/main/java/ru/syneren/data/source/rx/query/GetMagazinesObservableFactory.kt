/*
 * Chooses where the magazine list comes from, based on app configuration and login state. In
 * single-magazine mode only the meta source is used. Otherwise the stored source is used, and it
 * is paired with the network source through preferLastObservable only when no login is saved.
 * AppInfo and SavedInfo are read on every buildObservable call, so the choice reflects their
 * values at that moment.
 */
package ru.syneren.data.source.rx.query

import io.adev.log_base.LogCollector
import io.adev.rxwrapper.AbsObservableFactory
import io.adev.rxwrapper.preferLastObservable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import ru.syneren.appinfo.AppInfo
import ru.syneren.data.entity.magazine.MagazineModel20
import ru.syneren.data.source.rx.data_source.magazines.CloudGetMagazinesDataSource
import ru.syneren.data.source.rx.data_source.magazines.LocalGetMagazinesDataSource
import ru.syneren.data.source.rx.data_source.magazines.MetaGetMagazinesDataSource
import ru.syneren.publog.NapLoggerFabric
import ru.syneren.utils.storage.FN
import ru.syneren.utils.storage.SavedInfo

/**
 * The criteria type is Unit, so the sources get no filtering input beyond the nullable Unit passed
 * through.
 */
class GetMagazinesObservableFactory: AbsObservableFactory<List<MagazineModel20>, Unit>(Schedulers.io()) {
    companion object {
        private val log: LogCollector = NapLoggerFabric.create(GetMagazinesObservableFactory::class.java.simpleName)
    }

    private val metaSource = MetaGetMagazinesDataSource()
    private val localSource = LocalGetMagazinesDataSource()
    private val cloudSource = CloudGetMagazinesDataSource()

    override fun buildObservable(criteria: Unit?): Observable<List<MagazineModel20>> {
        return if (AppInfo.isSingleMagazine()) {
            // Unlike the other two branches, this branch does not apply
            // observeOn(commonScheduler).
            metaSource.create(criteria)
        } else {
            // Without a logged-in user the cloud list is also requested
            if (SavedInfo.get(FN.CURRENT_LOGIN) == null) {
                return preferLastObservable(localSource.create(criteria).observeOn(commonScheduler),
                        cloudSource.create(criteria).observeOn(commonScheduler))
            } else {
                // With a saved login only the stored list is emitted, and the cloud source is
                // never subscribed in this branch.
                return localSource.create(criteria).observeOn(commonScheduler)
            }
        }
    }
}
