/*
 * Reads the transaction token from a response; any failure is swallowed and yields the token "1"
 * from ignoreOnFailure instead.
 */
package ru.syneren.data.source.cloud.map

import com.google.gson.JsonObject
import ru.syneren.data.source.cloud.call.extract.FailureMessage
import ru.syneren.data.source.cloud.call.extract.extractResult

private val ignoreOnFailure: (FailureMessage) -> JsonObject = {
    JsonObject().apply { addProperty("token", "1") }
}
internal fun mapGetTransactionToken(input: String): String = extractResult(input, ignoreOnFailure).asJsonObject["token"].asString
