/*
 * Records outgoing OkHttp requests as items in one shared JSON array and serialises them as a
 * collection document that an API client can replay. The array is created lazily with a device
 * registration request as its first item. Items appended later accumulate for the life of the
 * process, and formatPostmanCollection wraps everything recorded so far.
 */
package ru.syneren.data.source.cloud.utils.debug

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.net.URLDecoder
import java.util.Date
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.RequestBody
import okio.Buffer
import ru.syneren.data.service.pushToken
import ru.syneren.data.service.formatFull
import ru.syneren.data.service.getMd5
import ru.syneren.data.service.getUuid
import ru.syneren.data.source.cloud.call.client.BaseUrlUtils
import ru.syneren.data.source.cloud.call.client.DeviceInfoUtils
import ru.syneren.data.source.cloud.call.client.OkHttpClientUtils

// Starts with a device registration request so the exported collection can be replayed from scratch
private val itemArray: JsonArray by lazy {
    val items = JsonArray()
    // The !! throws if the base URL plus path does not parse; the registration fields go in the
    // query string of a GET request.
    val url = HttpUrl.parse(BaseUrlUtils.getBaseUrl() + "devices/register")!!
            .newBuilder()
            .addEncodedQueryParameter("id_devices", 0.toString())
            .addEncodedQueryParameter("id_users", 0.toString())
            .addEncodedQueryParameter("udid", getUuid())
            .addEncodedQueryParameter("push_token", pushToken)
            .build()

    val formBody = FormBody.Builder()
            .add("id_devices", 0.toString())
            .add("id_users", 0.toString())
            .add("udid", getUuid())
            .add("push_token", pushToken)
            .build()
    val request = OkHttpClientUtils.withNapHeaders(Request.Builder().url(url).get().build())
    items.appendPostmanItemJson(request, "register device", "register device")
    items
}


fun appendToPostmanItemsArray(request: Request, description: String) = itemArray.appendPostmanItemJson(request, description)

/**
 * The item name defaults to the full URL, and the response list is always left empty.
 */
private fun JsonArray.appendPostmanItemJson(request: Request, description: String, name: String = request.url().toString()) {
    val item = JsonObject()
    val requestjson = JsonObject()
    val headersArray = JsonArray()
    val bodyJson = JsonObject()//mode - urlencoded...
    val urlencoded = JsonArray()


    item.addProperty("name", name)
    requestjson.addProperty("url", request.url().toString())
    requestjson.addProperty("method", request.method())

    // Only the first value of each header name is exported, so a header with several values keeps
    // just one.
    request.headers().toMultimap().toList().forEach { header ->
        val headerJsonPair = JsonObject()
        headerJsonPair.addProperty("key", header.first)
        headerJsonPair.addProperty("value", header.second.first())
        headerJsonPair.addProperty("description", "")
        headersArray.add(headerJsonPair)
    }
    requestjson.add("header", headersArray)

    bodyJson.addProperty("mode", "urlencoded")
    // The body is always labelled urlencoded; a missing body or one that fails to serialise gives
    // an empty string and so no body fields.
    val requestBody = request.copy().body()?.getAsString() ?: ""
    val requestBodyParams = parseQuery(requestBody)
    requestBodyParams.toList().forEach {
        val bodyItem = JsonObject()
        bodyItem.addProperty("key", it.first)
        bodyItem.addProperty("value", it.second)
        bodyItem.addProperty("type", "text")
        bodyItem.addProperty("enabled", true)
        urlencoded.add(bodyItem)
    }
    bodyJson.add("urlencoded", urlencoded)

    requestjson.add("body", bodyJson)
    requestjson.addProperty("description", description)
    item.add("request", requestjson)
    item.add("response", JsonArray())

    this.add(item)
}

fun formatPostmanCollection(): String {
    val json = JsonObject()
    val variables = JsonArray()
    val info = JsonObject()
    val name = DeviceInfoUtils.getDeviceInfo() + ", sent at " + (Date().formatFull())
    // The id is derived from the current millisecond time, so it changes between calls only once
    // the clock has moved.
    val id = getMd5(System.currentTimeMillis().toString())

    json.add("variables", variables)
    info.addProperty("name", name)
    info.addProperty("_postman_id", id)
    info.addProperty("description", name)
    info.addProperty("schema", "https://schema.getpostman.com/json/collection/v2.0.0/collection.json")

    json.add("info", info)
    json.add("item", itemArray)

    return json.toString()
}

private fun Request.copy(): Request {
    return this.newBuilder().build()
}

/**
 * Any Throwable thrown while writing the body is swallowed, and an empty string is returned.
 */
private fun RequestBody.getAsString(): String {
    return try {
        val buffer = Buffer()
        this.writeTo(buffer)
        buffer.readUtf8()
    } catch (e: Throwable) {
        ""
    }
}

/**
 * Each piece is split at its first '=' and both sides are URL-decoded, so "a=1&b=x%20y&" gives
 * {a=1, b=x y} and "" gives an empty map. A repeated key keeps its last value, and the HashMap
 * does not keep the original order.
 */
private fun parseQuery(query: String): Map<String, String> {
    val queryParams = HashMap<String, String>()
    val pairs = query.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
    for (pair in pairs) {
        val idx = pair.indexOf("=")
        queryParams.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"))
    }
    return queryParams
}
