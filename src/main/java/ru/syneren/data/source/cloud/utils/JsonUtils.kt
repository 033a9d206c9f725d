/*
 * Adds a Gson helper that parses a JSON string element as a full date.
 */
package ru.syneren.data.source.cloud.utils

import com.google.gson.JsonElement
import java.util.Date
import ru.syneren.data.service.parseFullDate

fun JsonElement.getAsFullDate(): Date {
    return parseFullDate(this.asString)
}
