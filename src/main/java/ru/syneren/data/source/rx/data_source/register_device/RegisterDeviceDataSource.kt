/*
 * Emits a device id, registering the device with the server only when no numeric id is saved yet.
 * The registration result is stored under FN.DEVICE_ID so later calls emit the cached value.
 */
package ru.syneren.data.source.rx.data_source.register_device

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.adev.rxwrapper.RxAdapter
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import ru.syneren.data.service.pushToken
import ru.syneren.data.source.cloud.call.callRegisterDevice
import ru.syneren.publog.NapLoggerFabric
import ru.syneren.utils.NapApplication
import ru.syneren.utils.storage.FN
import ru.syneren.utils.storage.SavedInfo

class RegisterDeviceDataSource : RxAdapter<Int, Unit>(
        Schedulers.io()
) {
    override fun execute(
            emitter: ObservableEmitter<Int>,
            criteria: Unit?
    ) {
        // A saved value that is not an integer counts as missing, so the device registers again; a
        // saved "42" emits 42 with no network call.
        val deviceId = SavedInfo.get(FN.DEVICE_ID)?.toIntOrNull()

        if(deviceId == null) {
            // falls back to "1" when the advertising id is unavailable
            val id = try {
                AdvertisingIdClient.getAdvertisingIdInfo(NapApplication.appContext).id
            } catch (e: Throwable) {
                log.e(e)
                "1"
            }

            val deviceId = callRegisterDevice(id, pushToken)
            // Saving before emitting lets the next execute take the cached branch.
            SavedInfo.put(FN.DEVICE_ID, deviceId)
            emitter.onNext(deviceId)
        } else {
            emitter.onNext(deviceId)
        }
    }

    companion
    object {
        private val log = NapLoggerFabric.create(RegisterDeviceDataSource::class.java.simpleName)
    }

}
