/*
 * Requests a resource file of one issue, named in the namefile field alongside the issue and
 * magazine ids. The reply is mapped into a pair of issue bounds, and either half may be null.
 */
package ru.syneren.data.source.cloud.call

import java.io.IOException

import okhttp3.FormBody
import okhttp3.Request

import ru.syneren.data.entity.issue.IssueBoundsModel
import ru.syneren.data.source.cloud.call.client.getBaseUrl
import ru.syneren.data.source.cloud.call.client.callAndMap
import ru.syneren.data.source.cloud.map.mapIssueBounds

@Throws(IOException::class)
fun callIssueBounds(issueId: Int, magazineId: Int): Pair<IssueBoundsModel?, IssueBoundsModel?> =
        FormBody.Builder()
                .add("id_issue", issueId.toString())
                .add("id_magazine", magazineId.toString())
                .add("namefile", "nit.xml")
                .build()
                .let {
                    Request.Builder()
                            .url("${getBaseUrl()}issues/index/downloadresources")
                            .post(it).build()
                }
                .callAndMap<Pair<IssueBoundsModel?, IssueBoundsModel?>> { mapIssueBounds(it) }
