/*
 * Builds banner models from a response's "banners" array. On a failed response, the production API
 * type throws through the default handler. Any other API type substitutes an empty banner list, so
 * mapBanners returns an empty list there.
 */
package ru.syneren.data.source.cloud.map

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import ru.syneren.data.entity.banner.BannerModel20
import ru.syneren.data.source.cloud.call.client.ApiType
import ru.syneren.data.source.cloud.call.client.BaseUrlUtils
import ru.syneren.data.source.cloud.call.extract.FailureMessage
import ru.syneren.data.source.cloud.call.extract.defaultOnFailure
import ru.syneren.data.source.cloud.call.extract.extractResult
import ru.syneren.data.source.cloud.utils.getAsFullDate

/**
 * Fallback shaped like a success payload with no banners, so the ["banners"] lookup after
 * extractResult still succeeds.
 */
private val testOnFailure: (FailureMessage) -> JsonElement = { JsonParser().parse("""{"banners":[]}""")}
fun mapBanners(input: String): List<BannerModel20> {
    val bannersArray = extractResult(input, onFailure = if (BaseUrlUtils.getApiType() == ApiType.PRODUCTION) defaultOnFailure else testOnFailure)
            .asJsonObject["banners"].asJsonArray
    return bannersArray.map { banner ->
        val bannerJson = banner.asJsonObject
        // Each banner is a new BannerModel20 instance, not one looked up by id as articles and
        // covers are.
        BannerModel20().apply {
            this.bannerId = bannerJson["id_banner"].asInt
            this.bannerFormat = bannerJson["format_banner"].asString
            this.bannerData = bannerJson["data_banner"].asString
            this.href = bannerJson["href_banner"].asString
            this.place = bannerJson["place_banner"].asString
            this.bannerType = bannerJson["type_banner"].asString
            this.number = bannerJson["number_banners"].asInt
            this.createDate = bannerJson["date_creation"].getAsFullDate()
            this.updateDate = bannerJson["date_update"].getAsFullDate()
            this.orientation = bannerJson["orientation_banner"].asString
            this.isBlock = bannerJson["is_block"].asBoolean
        }
    }
}
