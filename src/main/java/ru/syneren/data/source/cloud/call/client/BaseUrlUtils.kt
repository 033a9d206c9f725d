package ru.syneren.data.source.cloud.call.client

import ru.syneren.appinfo.AppInfo
import ru.syneren.data.R
import ru.syneren.utils.NapApplication

enum class ApiType {
    PRODUCTION, TEST
}

/**
 * The content server's address is a setting: the system property "newsstand.baseUrl" where it is
 * set, else the content_server_url resource. It ends with "/".
 */
object BaseUrlUtils {

    @JvmStatic
    fun getBaseUrl(): String =
            System.getProperty("newsstand.baseUrl") ?: NapApplication.appContext.getString(R.string.content_server_url)

    @JvmStatic
    fun getApiType(): ApiType = if (AppInfo.debug) ApiType.TEST else ApiType.PRODUCTION
}
