/*
 * Downloads one article's file. It posts the article, issue and magazine ids and the token as a
 * form to the download endpoint, then returns the response body's declared length and a stream
 * over its bytes.
 */
package ru.syneren.data.source.cloud.call

import java.io.IOException
import java.io.InputStream

import okhttp3.FormBody
import okhttp3.Request

import ru.syneren.data.source.cloud.call.client.getBaseUrl
import ru.syneren.data.source.cloud.call.client.call

@Throws(IOException::class)
fun callArticleFile(articleId: Int, issueId: Int, magazineId: Int, token: String): Pair<Long, InputStream> =
        FormBody.Builder()
                .add("id_article", articleId.toString())
                .add("id_issue", issueId.toString())
                .add("id_magazine", magazineId.toString())
                .add("token", token)
                .build()
                .let{
                    Request.Builder()
                            .url("${getBaseUrl()}articles/files/download")
                            .post(it).build()
                }
                .let(::call)!!
                .let {
                    // The length is -1 when the server declares none. The stream is left open, so
                    // whoever reads it must close it.
                    Pair(it.body()!!.contentLength(), it.body()!!.byteStream())
                }
