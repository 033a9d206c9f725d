/*
 * Registers a device by sending its udid and push token, with device and user ids fixed at zero,
 * as query parameters of a GET to devices/register, and returns the Int that mapRegisterDevice
 * produces via callAndMap.
 */
package ru.syneren.data.source.cloud.call

import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Request
import ru.syneren.data.source.cloud.call.client.baseUrl
import ru.syneren.data.source.cloud.call.client.callAndMap
import ru.syneren.data.source.cloud.map.mapRegisterDevice
import ru.syneren.publog.NapLoggerFabric

private class RegisterDeviceCall private constructor()

private val log = NapLoggerFabric.create(RegisterDeviceCall::class.java.simpleName)

fun callRegisterDevice(uuid: String, pushToken: String): Int {

    /**
     * HttpUrl.parse returns null for an unparseable URL, so the !! throws there; the
     * encoded-parameter calls insert uuid and pushToken without escaping, so they must already be
     * URL-safe.
     */
    val url = HttpUrl.parse("$baseUrl" + "devices/register")!!.newBuilder()
            .addEncodedQueryParameter("id_devices", 0.toString())
            .addEncodedQueryParameter("id_users", 0.toString())
            .addEncodedQueryParameter("udid", uuid)
            .addEncodedQueryParameter("push_token", pushToken)
            .build()

    val body = FormBody.Builder()
            .add("id_devices", 0.toString())
            .add("id_users", 0.toString())
            .add("udid", uuid)
            .add("push_token", pushToken)
            .build()
    val request = Request.Builder()
            .url(url)
            .get()
            .build()
    return callAndMap(request, ::mapRegisterDevice)
}
