/*
 * Reads the articles already stored for an issue and emits them once on the io scheduler, without
 * any network call.
 */
package ru.syneren.data.source.rx.data_source.articles

import io.adev.rxwrapper.RxAdapter
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import ru.syneren.data.entity.article.ArticleMetaModel
import ru.syneren.data.entity.issue.IssueModel
import ru.syneren.data.source.local.Articles
import ru.syneren.data.source.rx.data_source.articles.criteria.GetArticlesByIssueCriteria

class LocalGetArticlesByIssueDataSource : RxAdapter<List<ArticleMetaModel>, GetArticlesByIssueCriteria>(Schedulers.io()) {

    override fun execute(emitter: ObservableEmitter<List<ArticleMetaModel>>, criteria: GetArticlesByIssueCriteria?) {

        // The criteria must be given; the !! throws on null.
        val issue = IssueModel.get(criteria!!.issueId)

        // A null lookup is emitted as an empty list.
        val articles = Articles.getArticlesByIssue(issue) ?: emptyList()

        emitter.onNext(articles)

    }

}
