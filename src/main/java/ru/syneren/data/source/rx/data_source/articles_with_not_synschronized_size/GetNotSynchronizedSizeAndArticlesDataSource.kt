/*
 * Looks up an issue, selects its stored articles that are not yet synchronized, and emits them
 * once on the io scheduler. They are paired with a size from
 * Issues.getIssueSynchronizedSizeIfNotStorage, with the size first and the articles second.
 */
package ru.syneren.data.source.rx.data_source.articles_with_not_synschronized_size

import com.activeandroid.query.Select
import io.adev.rxwrapper.RxAdapter
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import ru.syneren.data.entity.article.ArticleMetaModel
import ru.syneren.data.entity.issue.IssueModel
import ru.syneren.data.source.local.Issues
import ru.syneren.data.source.rx.data_source.articles_with_not_synschronized_size.criteria.GetNotSynchronizedSizeAndArticlesCriteria

class GetNotSynchronizedSizeAndArticlesDataSource : RxAdapter<Pair<Long, List<ArticleMetaModel>>, GetNotSynchronizedSizeAndArticlesCriteria>(Schedulers.io()) {

    override fun execute(emitter: ObservableEmitter<Pair<Long, List<ArticleMetaModel>>>, criteria: GetNotSynchronizedSizeAndArticlesCriteria?) {

        val issueModel = IssueModel.get(criteria!!.issueId)

        // The filter uses the issue's database id, not the issueId from the criteria.
        val articles = Select()
                .from(ArticleMetaModel::class.java)
                .where("not isSynchronized")
                .and("IssueModel = ?", issueModel.id)
                .execute<ArticleMetaModel>()

        val totalSize = Issues.getIssueSynchronizedSizeIfNotStorage(issueModel)

        emitter.onNext(totalSize to articles)

    }

}
