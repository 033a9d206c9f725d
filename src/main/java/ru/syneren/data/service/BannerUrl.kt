/*
 * Builds a banner image URL from the base URL: ids 5 and 7 give base +
 * "gallery/index/getimg?id_banner=5&id_magazine=7".
 */
package ru.syneren.data.service

import ru.syneren.data.source.cloud.call.client.BaseUrlUtils

fun getBannerUrl(bannerId: Int, magazineId: Int): String {
    val baseUrl = BaseUrlUtils.getBaseUrl()
    return baseUrl + "gallery/index/getimg?" + "id_banner=" + bannerId + "&id_magazine=" + magazineId
}
