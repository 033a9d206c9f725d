/*
 * Fetches a magazine's banners. It posts the magazine id as a form to one of two banner endpoints
 * and maps the reply into banner models.
 */
package ru.syneren.data.source.cloud.call

import java.io.IOException

import okhttp3.FormBody
import okhttp3.Request

import ru.syneren.appinfo.AppInfo
import ru.syneren.data.entity.banner.BannerModel20
import ru.syneren.data.source.cloud.call.client.getBaseUrl
import ru.syneren.data.source.cloud.call.client.callAndMap
import ru.syneren.data.source.cloud.map.mapBanners
import ru.syneren.publog.NapLoggerFabric

private val log = NapLoggerFabric.create(BannersCaller::class.java.simpleName)

/**
 * This class has no members; its simple name serves only as the logger tag.
 */
private class BannersCaller {

}

@Throws(IOException::class)
fun callBanners(magazineId: Int): List<BannerModel20> =
        FormBody.Builder()
                .add("id_magazine", magazineId.toString())
                .build()
                .let{
                    // AppInfo.isViewer picks the path: true gives gallery/index/getbanners and
                    // false gives gallery/index/getbannersmobile. Either path is joined to the
                    // base URL with no separator added.
                    Request.Builder()
                            .url("${getBaseUrl()}" +
                                    if(AppInfo.isViewer) "gallery/index/getbanners" else "gallery/index/getbannersmobile")
                            .post(it).build()
                }
                .callAndMap<List<BannerModel20>> { mapBanners(it) }
