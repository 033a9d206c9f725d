package ru.syneren.data.source.cloud.call.client

import okhttp3.Request
import java.io.IOException

@Throws(IOException::class)
fun <T> Request.callAndMap(map: (String) -> T): T = callAndMap(this, map)
