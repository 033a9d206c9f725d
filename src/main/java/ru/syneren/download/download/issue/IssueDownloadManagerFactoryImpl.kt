/*
 * Builds IssueDownloadManagerImpl instances for a given issue and callback, passing in the
 * injected logger factory and articles-list manager factory. The three data sources it hands over
 * are constructed here rather than injected. As a result, each manager gets its own issue-bounds,
 * articles-by-issue and not-synchronized-size sources.
 */
package ru.syneren.download.download.issue

import io.adev.log_base.fabric.AbsLoggerFabric
import ru.syneren.data.source.rx.data_source.articles.CloudGetArticlesByIssueDataSource
import ru.syneren.data.source.rx.data_source.articles_with_not_synschronized_size.GetNotSynchronizedSizeAndArticlesDataSource
import ru.syneren.data.source.rx.data_source.issue_bounds.UpdateIssueBoundsDataSource
import ru.syneren.download.download.article.list.ArticlesListDownloadManagerFactory

class IssueDownloadManagerFactoryImpl(
        private val loggerFactory: AbsLoggerFabric,
        private val articlesListDownloadManagerFactory: ArticlesListDownloadManagerFactory
) : IssueDownloadManagerFactory {

    /**
     * Each call creates a new manager and new data-source instances, and nothing is cached by
     * issueId.
     */
    override fun create(issueId: Int, callback: IssueDownloadManagerCallback): IssueDownloadManager {
        return IssueDownloadManagerImpl(
                loggerFactory = loggerFactory,
                issueId = issueId,
                callback = callback,
                articlesListDownloadManagerFactory = articlesListDownloadManagerFactory,
                getArticlesByIssueSource = CloudGetArticlesByIssueDataSource(),
                getNotSynchronizedSizeAndArticlesSource = GetNotSynchronizedSizeAndArticlesDataSource(),
                updateIssueBoundsSource = UpdateIssueBoundsDataSource())
    }
}
