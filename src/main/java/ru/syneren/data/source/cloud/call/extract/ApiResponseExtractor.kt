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
 * the result of onFailure, which by default throws. Unparseable input fails with code -1.
 */
fun extractResult(input: String, onFailure: (FailureMessage) -> JsonElement = defaultOnFailure): JsonElement {
    val failure = try {
        val responseJson = JsonParser().parse(input).asJsonObject
        if (responseJson["success"].asBoolean) {
            return responseJson["result"]
        }
        val errorJson = responseJson["error"].asJsonObject
        FailureMessage(errorJson["code"].asInt, errorJson["text"].asString)
    } catch (t: Throwable) {
        FailureMessage(-1, "undefined error, input=$input")
    }
    return onFailure(failure)
}
