package ru.syneren.data.source.cloud.call.client

import okhttp3.Request
import okhttp3.Response
import java.io.IOException

fun getBaseUrl(): String = BaseUrlUtils.getBaseUrl()

/**
 * Sends the request with the app's headers and waits for the answer; an HTTP error status is an
 * IOException. Blocks: not on the main thread.
 */
@Throws(IOException::class)
fun call(request: Request): Response = OkHttpClientUtils.call(request)

@Throws(IOException::class)
fun <T> callAndMap(request: Request, map: (String) -> T): T =
        call(request).body()!!.use { map(it.string()) }
