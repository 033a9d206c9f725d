/*
 * Returns the advertising ID, fetching it lazily and caching it in memory.
 */
@file:JvmName("UuidManagerKt")

package ru.syneren.data.service

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import ru.syneren.publog.NapLoggerFabric
import ru.syneren.utils.NapApplication

private val log = NapLoggerFabric.create(UuidManager::class.java.simpleName)

private var uuid = "1"

fun getUuid(): String {
    // "1" marks that no ID is held yet; any failure, including a null ID, is logged and leaves
    // "1", so the next call retries.
    if (uuid == "1") {
        try {
            uuid = AdvertisingIdClient.getAdvertisingIdInfo(NapApplication.appContext).id!!
        } catch (t: Throwable) {
            log.e(t)
        }

    }
    return uuid
}
