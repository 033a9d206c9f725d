/*
 * Logs in with the login and the password passed through getMd5, then stores the first returned
 * magazine as current and saves the returned login before emitting the response, so subscribers
 * already see the saved state.
 */
package ru.syneren.data.source.rx.data_source.login

import io.adev.rxwrapper.RxAdapter
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import ru.syneren.data.entity.magazine.MagazineModel20
import ru.syneren.data.service.getMd5
import ru.syneren.data.source.cloud.call.callLogin
import ru.syneren.data.source.rx.data_source.login.criteria.LoginCriteria
import ru.syneren.utils.storage.FN
import ru.syneren.utils.storage.SavedInfo

class LoginDataSource : RxAdapter<LoginResponse, LoginCriteria>(Schedulers.io()) {
    @Throws(IOException::class)
    override fun execute(emitter: ObservableEmitter<LoginResponse>, criteria: LoginCriteria?) {
        val loginResponse = callLogin(criteria!!.login, getMd5(criteria.password))
        // With no magazines in the response, the current magazine is left as it was.
        loginResponse.magazines.firstOrNull()?.also { MagazineModel20.setCurrentMagazine(it.magazineId) }
        SavedInfo.put(FN.CURRENT_LOGIN, loginResponse.userLogin)

        emitter.onNext(loginResponse)
    }
}
