/*
 * Lazily creates one shared IabHelper and emits it wrapped in Optional, running setup on a
 * dedicated single-thread scheduler. execute blocks that thread until the setup callback stores
 * the helper or a timer posted on the main looper opens the ConditionVariable. The helper lives in
 * the companion, so every adapter instance reuses it and handleActivityResult forwards results to
 * it once it is stored.
 */
package ru.syneren.purchase.rx.iab_helper_get

import android.content.Context
import android.content.Intent
import android.os.ConditionVariable
import android.os.Handler
import android.os.Looper

import io.adev.rxwrapper.RxAdapter
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference
import java.util.concurrent.Executors

import ru.syneren.purchase.exception.ContextNotAvailableException
import ru.syneren.purchase.rx.iab_helper_get.criteria.GetIabHelperCriteria
import ru.syneren.purchase.tools.IabHelper

/**
 * Инициализация [IabHelper]
 * IabHelper хранится в статик переменной, для начала работы достаточно один раз проинициализировать
 */
internal class GoogleGetIabHelperRxAdapter(
        private val contextWeak: WeakReference<Context>
) : RxAdapter<Optional<IabHelper>, GetIabHelperCriteria>(initIabHelperScheduler) {

    companion object {

        /**
         * Upper bound in milliseconds on how long execute waits for setup: 5000 ms is 5 s.
         */
        private const val timeout = 5000L

        // инициализация выполняется на отдельном однопоточном планировщике
        private val initIabHelperScheduler = Schedulers.from(Executors.newSingleThreadExecutor().also { executor ->
            executor.execute {
                // переименовываем поток
                Thread.currentThread().name="init-thread"
            }
        })


        /**
         * Shared by all instances and set only through setIabHelper, so one completed setup is
         * reused by later calls.
         */
        private var iabHelper: IabHelper? = null

        internal fun setIabHelper(helper: IabHelper?) {
            iabHelper = helper
        }

        fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
            // Returns false while no helper has been stored.
            return iabHelper?.handleActivityResult(requestCode, resultCode, data) ?: false
        }
    }


    private val mainThreadHandler = Handler(Looper.getMainLooper())

    override fun execute(emitter: ObservableEmitter<Optional<IabHelper>>, criteria: GetIabHelperCriteria?) {

        // Setup runs only while no helper is stored yet; criteria must be non-null here.
        if (iabHelper == null && criteria!!.rsaKey != "") {

            val context = contextWeak.get() ?: throw ContextNotAvailableException()
            val initHelper = IabHelper(context, criteria.rsaKey)

            // ждём завершения настройки или истечения таймаута
            val locker = ConditionVariable()

            mainThreadHandler.postDelayed({
                locker.open()
            }, timeout)

            initHelper.startSetup { _ ->
                setIabHelper(initHelper)
                locker.open()
            }

            // If the timer opens the lock first, iabHelper may still be null and Optional(null) is
            // emitted; the setup callback can still store the helper afterwards.
            locker.block()
        }

        emitter.onNext(Optional(iabHelper))
    }
}
