/*
 * Loads a magazine's issue list together with each issue's covers in a single request. It posts
 * the magazine id with paging fields and maps the reply into pairs of an issue and its cover list.
 */
package ru.syneren.data.source.cloud.call

import java.io.IOException

import okhttp3.FormBody
import okhttp3.Request

import ru.syneren.appinfo.AppInfo
import ru.syneren.data.entity.issue.IssueCoverModel
import ru.syneren.data.entity.issue.IssueModel
import ru.syneren.data.source.cloud.call.client.getBaseUrl
import ru.syneren.data.source.cloud.call.client.callAndMap
import ru.syneren.data.source.cloud.map.mapIssuesListWithCovers
import ru.syneren.publog.NapLoggerFabric

private val log = NapLoggerFabric.create(IssuesWithCoversCaller::class.java.simpleName)

private class IssuesWithCoversCaller {

}

@Throws(IOException::class)
fun callIssuesListWithCovers(magazineId: Int): List<Pair<IssueModel, List<IssueCoverModel>>> =
        FormBody.Builder()
                .add("id_magazine",   magazineId.toString())
                .add("page",          1.toString())
                .add("amount_on_page",10000.toString())
                .build()
                .let{
                    Request.Builder()
                            .url("${getBaseUrl()}" +
                                    if(AppInfo.isViewer) "issues/index" else "issues/index/mobile")
                            .post(it).build()
                }
                .callAndMap<List<Pair<IssueModel, List<IssueCoverModel>>>> { mapIssuesListWithCovers(it) }
