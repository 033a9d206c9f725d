/*
 * Maps cover entries to cover models, found or created by id_cover. Input is either a full
 * response, unwrapped by extractResult, or an already extracted covers array.
 */
package ru.syneren.data.source.cloud.map

import com.google.gson.JsonArray
import ru.syneren.data.entity.issue.IssueCoverModel
import ru.syneren.data.source.cloud.call.extract.extractResult

fun mapIssueCovers(input: String): List<IssueCoverModel> {
    val coversArray = extractResult(input).asJsonObject["covers"].asJsonArray
    return mapIssueCovers(coversArray)
}

fun mapIssueCovers(coversArray: JsonArray): List<IssueCoverModel> {
    return coversArray.map { element ->
        val coverJson = element.asJsonObject
        IssueCoverModel.getOrCreate(coverJson["id_cover"].asInt).apply {
            this.name = coverJson["name_cover"].asString
            // isHor is true only for the exact value "horizontal"; any other value, including a
            // different case, sets it false.
            this.isHor = coverJson["type_cover"].asString == "horizontal"
            this.w = coverJson["width"].asInt
            this.h = coverJson["height"].asInt
        }
    }
}
