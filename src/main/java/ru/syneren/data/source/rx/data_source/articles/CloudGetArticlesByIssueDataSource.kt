/*
 * Fetches the article metadata of one issue from the cloud on the io scheduler, stamps each
 * article with the issue's creation date and link, saves it, and then emits the whole list once.
 * An article whose stored updateDate differs from the issue's changeDate is marked as neither
 * downloaded nor synchronized, and the issue is then marked unsynchronized as well.
 */
package ru.syneren.data.source.rx.data_source.articles

import io.adev.rxwrapper.RxAdapter
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import ru.syneren.data.entity.article.ArticleMetaModel
import ru.syneren.data.entity.issue.IssueModel
import ru.syneren.data.entity.magazine.MagazineModel20
import ru.syneren.data.source.cloud.call.callArticleMetas
import ru.syneren.data.source.rx.data_source.articles.criteria.GetArticlesByIssueCriteria

class CloudGetArticlesByIssueDataSource : RxAdapter<List<ArticleMetaModel>, GetArticlesByIssueCriteria>(Schedulers.io()) {

    override fun execute(emitter: ObservableEmitter<List<ArticleMetaModel>>, criteria: GetArticlesByIssueCriteria?) {
        val magazine = MagazineModel20.getCurrentMagazine()

        val issue = IssueModel.get(criteria!!.issueId)

        val articles = callArticleMetas(criteria.issueId, magazine.magazineId)

        articles.forEach { article ->

            article.createDate = issue.createDate

            val newArticleUpdateDate = issue.changeDate

            // The issue's flag is changed here but is only persisted by the save after the loop.
            if (newArticleUpdateDate != article.updateDate) {
                article.updateDate = newArticleUpdateDate
                article.isDownloaded = false
                article.isSynchronized = false
                issue.isSynchronized = false
            }

            article.issueModel = issue

            article.save()

        }

        // pageCount is set to the number of fetched metas, so twelve articles give twelve.
        issue.pageCount = articles.size

        issue.save()

        emitter.onNext(articles)

    }

}
