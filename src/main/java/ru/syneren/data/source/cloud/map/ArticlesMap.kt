/*
 * Maps the "articles" array of a successful response to article metadata models, found or created
 * by id_article and overwritten field by field; failed responses throw through extractResult.
 */
package ru.syneren.data.source.cloud.map

import ru.syneren.data.entity.article.ArticleMetaModel
import ru.syneren.data.source.cloud.call.extract.extractResult

fun mapArticleMetas(input: String): List<ArticleMetaModel> {
    val articlesArray = extractResult(input).asJsonObject["articles"].asJsonArray
    return articlesArray.map { element ->
        val it = element.asJsonObject
        // A missing or wrongly typed field throws mid-loop, so models earlier in the array may
        // already be updated.
        ArticleMetaModel.getOrCreate(it["id_article"].asInt).apply {
            this.name = it["name_article"].asString
            this.description = it["text_article"].asString
            this.number = it["number_article"].asInt
            this.fileName = it["name_file"].asString
            this.size = it["size_file"].asLong
            this.md5 = it["md5"].asString
        }
    }
}
