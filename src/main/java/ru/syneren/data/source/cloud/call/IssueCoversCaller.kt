/*
 * Fetches the covers of one issue by posting the issue and magazine ids as a form and mapping the
 * reply with mapIssueCovers.
 */
package ru.syneren.data.source.cloud.call

import java.io.IOException

import okhttp3.FormBody
import okhttp3.Request

import ru.syneren.data.entity.issue.IssueCoverModel
import ru.syneren.data.source.cloud.call.client.getBaseUrl
import ru.syneren.data.source.cloud.call.client.callAndMap
import ru.syneren.data.source.cloud.map.mapIssueCovers
import ru.syneren.publog.NapLoggerFabric

private val log = NapLoggerFabric.create(IssueCoversCaller::class.java.simpleName)

/**
 * This class has no members; only its simple name is read, to tag the file's logger.
 */
private class IssueCoversCaller {

}

@Throws(IOException::class)
fun callIssueCovers(issueId: Int, magazineId: Int): List<IssueCoverModel> =
        FormBody.Builder()
                .add("id_issue", issueId.toString())
                .add("id_magazine", magazineId.toString())
                .build()
                .let{
                    // Both ids travel as text form fields, so a magazine id of 7 is sent as
                    // id_magazine=7.
                    Request.Builder()
                            .url("${getBaseUrl()}issues/cover/getcoverbyissue")
                            .post(it).build()
                }
                .callAndMap<List<IssueCoverModel>> { mapIssueCovers(it) }
