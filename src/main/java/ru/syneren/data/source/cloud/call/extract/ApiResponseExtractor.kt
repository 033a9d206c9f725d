package ru.syneren.data.source.cloud.call.extract

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import ru.syneren.data.source.cloud.exceptions.RequestFailedException

val defaultOnFailure: (FailureMessage) -> JsonElement = { failure ->
    throw RequestFailedException(
        "code: ${failure.code}, message: ${failure.message}"
    )
}

/**
 * Parses a response of the form success/result/error and returns "result" on success; otherwise
 * the result of onFailure, which by default throws.
 */
fun extractResult(input: String, onFailure: (FailureMessage) -> JsonElement = defaultOnFailure): JsonElement {
    return try {
        val responseJson = JsonParser().parse(input).asJsonObject
        if (responseJson["success"].asBoolean) {
            responseJson["result"]
        } else {
            val errorJson = responseJson["error"].asJsonObject
            val code = errorJson["code"].asInt
            val message = errorJson["text"].asString
            onFailure(FailureMessage(code, message))
        }
    } catch (t: Throwable) {
        // Any parse or shape error, and an exception thrown by onFailure in the try above, lands
        // here, so onFailure can run twice and a throwing handler still throws.
        onFailure(FailureMessage(-1, "undefined error, input=$input"))
    }
}
