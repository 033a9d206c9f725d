/*
 * Logs the raw device registration response, then returns the integer under devices in the
 * extracted result.
 */
package ru.syneren.data.source.cloud.map

import ru.syneren.data.source.cloud.call.extract.extractResult
import ru.syneren.publog.NapLoggerFabric

/**
 * Exists only to name the logger.
 */
private class RegisterDeviceMap private constructor()

private val log = NapLoggerFabric.create(RegisterDeviceMap::class.java.simpleName)

internal fun mapRegisterDevice(input: String): Int {
    log.i("device info response=$input")
    return extractResult(input).asJsonObject["devices"].asInt
}
