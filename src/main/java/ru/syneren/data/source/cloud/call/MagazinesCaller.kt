/*
 * Fetches the list of magazines by posting an empty form to the application settings path and
 * mapping the reply with mapMagazines.
 */
package ru.syneren.data.source.cloud.call

import okhttp3.FormBody
import okhttp3.Request
import ru.syneren.data.entity.magazine.MagazineModel20
import ru.syneren.data.source.cloud.call.client.baseUrl
import ru.syneren.data.source.cloud.call.client.callAndMap
import ru.syneren.data.source.cloud.map.mapMagazines
import ru.syneren.publog.NapLoggerFabric

private val log = NapLoggerFabric.create(MagazinesCaller::class.java.simpleName)

fun callMagazines(): List<MagazineModel20> {
    // OkHttp's post needs a body, so an empty form is sent when there are no parameters.
    val body = FormBody.Builder().build()
    val request = Request.Builder()
            .url("$baseUrl" + "application/settings")
        .post(body)
        .build()
    return callAndMap(request, ::mapMagazines)
}

/**
 * Empty class; its name is the logger tag of this file.
 */
private class MagazinesCaller {

}
