/*
 * Fetches the article metadata of one issue. It posts the issue and magazine ids as a form and
 * maps the reply with mapArticleMetas.
 */
package ru.syneren.data.source.cloud.call

import java.io.IOException

import okhttp3.FormBody
import okhttp3.Request

import ru.syneren.data.entity.article.ArticleMetaModel
import ru.syneren.data.source.cloud.call.client.getBaseUrl
import ru.syneren.data.source.cloud.call.client.callAndMap
import ru.syneren.data.source.cloud.map.mapArticleMetas
import ru.syneren.publog.NapLoggerFabric

private val log = NapLoggerFabric.create(ArticlesCaller::class.java.simpleName)

/**
 * This class has no members; only its simple name is read, as the tag of this file's logger.
 */
private class ArticlesCaller {

}

@Throws(IOException::class)
fun callArticleMetas(issueId: Int, magazineId: Int): List<ArticleMetaModel> =
        FormBody.Builder()
                .add("id_issue",      issueId.toString())
                .add("id_magazine",   magazineId.toString())
                .build()
                .let{
                    // The path is joined straight onto the base URL with nothing between them, so
                    // the base must end with a slash.
                    Request.Builder()
                            .url("${getBaseUrl()}articles/index/getbyissue")
                            .post(it).build()
                }
                .callAndMap { mapArticleMetas(it) }
