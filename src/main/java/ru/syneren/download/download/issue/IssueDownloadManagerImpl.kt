/*
 * Downloads one issue through a fixed chain of asynchronous steps: update the issue's bounds,
 * fetch its articles, then fetch the already-synchronized size along with the articles, and hand
 * those to an ArticlesListDownloadManager. Each step's observer starts the next step only if the
 * download has not been suspended. An error in any step, or an empty article list, ends in
 * suspend(). The shared isSuspended flag gates both the chain and the forwarding of list-manager
 * progress, and suspend() reports the failure to the caller itself.
 */
package ru.syneren.download.download.issue

import io.adev.log_base.fabric.AbsLoggerFabric
import io.adev.rxwrapper.ObservableFactory
import io.adev.rxwrapper.observer
import io.adev.rxwrapper.useCase
import ru.syneren.data.analytics.NewsstandAnalyticsSender
import ru.syneren.data.entity.article.ArticleMetaModel
import ru.syneren.data.entity.issue.IssueModel
import ru.syneren.data.source.rx.data_source.articles.criteria.GetArticlesByIssueCriteria
import ru.syneren.data.source.rx.data_source.articles_with_not_synschronized_size.criteria.GetNotSynchronizedSizeAndArticlesCriteria
import ru.syneren.data.source.rx.data_source.issue_bounds.criteria.UpdateIssueBoundsCriteria
import ru.syneren.download.download.commonScheduler
import ru.syneren.download.download.article.list.ArticlesListDownloadManager
import ru.syneren.download.download.article.list.ArticlesListDownloadManagerCallback
import ru.syneren.download.download.article.list.ArticlesListDownloadManagerFactory

class IssueDownloadManagerImpl(
        loggerFactory: AbsLoggerFabric,
        override val issueId: Int,
        private val callback: IssueDownloadManagerCallback,
        private val articlesListDownloadManagerFactory: ArticlesListDownloadManagerFactory,
        getArticlesByIssueSource: ObservableFactory<List<ArticleMetaModel>, GetArticlesByIssueCriteria>,
        getNotSynchronizedSizeAndArticlesSource: ObservableFactory<Pair<Long, List<ArticleMetaModel>>, GetNotSynchronizedSizeAndArticlesCriteria>,
        updateIssueBoundsSource: ObservableFactory<Unit, UpdateIssueBoundsCriteria>
) : IssueDownloadManager {

    private val log = loggerFactory.create(IssueDownloadManagerImpl::class.java.simpleName)
    /**
     * All three use cases run on commonScheduler and are created once per manager, so suspend()
     * disposes the same instances the chain uses.
     */
    private val updateIssueBoundsUseCase = updateIssueBoundsSource.useCase(commonScheduler)
    private val getArticlesByIssueUseCase = getArticlesByIssueSource.useCase(commonScheduler)
    private val getNotSynchronizedSizeAndArticlesUseCase = getNotSynchronizedSizeAndArticlesSource.useCase(commonScheduler)
    /**
     * Stays null until the last step finds articles, so a suspend() before that point has no list
     * download to stop.
     */
    private var articlesListDownloadManager: ArticlesListDownloadManager? = null
    private val articlesListDownloadCallback: ArticlesListDownloadManagerCallback
    /**
     * Set only by suspend() and never cleared, so after suspension every step of the chain, even
     * one started by a later start(), stops at its check.
     */
    private var isSuspended = false

    init {
        // Forwards the list manager's events to the issue callback, adding issueId and dropping
        // progress once suspended.
        articlesListDownloadCallback = object : ArticlesListDownloadManagerCallback {
            override fun onProgressIncreased(progressInPercents: Int) {
                if (isSuspended) return

                callback.onIssueProgressChanged(issueId, progressInPercents)
            }

            override fun onArticlesListDownloadFinish(success: Boolean) {
                if (success) {
                    // On success the stored issue is marked as stored and synchronized even if
                    // suspend() already ran; IssueModel.get must find the issue, or the !! throws.
                    val issueModel = IssueModel.get(issueId)!!.apply {
                        isStorage = true
                        isSynchronized = true
                        save()
                    }

                    NewsstandAnalyticsSender.onIssueDownloaded(issueModel)
                }

                // suspend() has already reported failure, so this guard keeps the caller from
                // receiving a second onIssueDownloaded.
                if (!isSuspended) {
                    callback.onIssueDownloaded(issueId, success)
                }
            }
        }
    }

    override fun start() {
        log.i("downloading started, issueId=$issueId")

        updateIssueBoundsUseCase.execute(
                createUpdateIssueBoundsObserver(),
                UpdateIssueBoundsCriteria(issueId))
    }

    override fun suspend() {
        // Repeated calls, such as an error arriving after an earlier suspend, return here, so the
        // failure is reported only once.
        if (isSuspended) {
            return
        }

        log.i("issue download suspend, issueId=$issueId")

        // The flag is set before disposing and suspending the list manager, so any callback fired
        // during that work already sees it and is dropped.
        isSuspended = true
        getNotSynchronizedSizeAndArticlesUseCase.dispose()
        getArticlesByIssueUseCase.dispose()
        articlesListDownloadManager?.suspend()
        // Failure is reported here for every suspension, whether the caller asked for it, a step
        // failed or no articles were found.
        callback.onIssueDownloaded(issueId, success = false)
    }

    private fun createUpdateIssueBoundsObserver() = observer<Unit>(
            onNext = {
                if (!isSuspended) {
                    log.i("starting getting synchronized articles info, issueId=$issueId")

                    getArticlesByIssueUseCase.execute(
                            createGetArticlesByIssueObserver(),
                            GetArticlesByIssueCriteria(issueId))
                } else {
                    log.i("issue download cancel after get articles, isSuspended=$isSuspended")
                }
            },
            onError = {
                log.e(it)
                suspend()
            })

    private fun createGetArticlesByIssueObserver() = observer<List<ArticleMetaModel>>(
            onNext = {
                if (!isSuspended) {
                    log.i("starting getting synchronized articles info, issueId=$issueId")

                    getNotSynchronizedSizeAndArticlesUseCase.execute(
                            createGetNotSynchronizedSizeAndArticlesObserver(),
                            GetNotSynchronizedSizeAndArticlesCriteria(issueId))
                } else {
                    log.i("issue download cancel after get articles, isSuspended=$isSuspended")
                }
            },
            onError = {
                log.e(it)
                suspend()
            })

    private fun createGetNotSynchronizedSizeAndArticlesObserver() = observer<Pair<Long, List<ArticleMetaModel>>>(
            onNext = {
                if (!isSuspended && it.second.isNotEmpty()) {
                    log.i("already synchronized info got, starting download, issueId=$issueId")

                    // The total size is read from the first article's issueModel; the non-empty
                    // check above keeps first() from throwing.
                    val issueSize = it.second.first().issueModel.size
                    // it.first, the size of the articles already synchronized, is the starting
                    // progress, and issueSize is the total the percentage is taken of.
                    articlesListDownloadManager = articlesListDownloadManagerFactory.create(it.second, it.first, issueSize, articlesListDownloadCallback)
                    articlesListDownloadManager!!.start()
                } else {
                    log.i("issue startDownload was cancelled, ($issueId), articles size = ${it.second.size}, isSuspended=$isSuspended")
                    // An empty article list is treated as a failed download, so suspend() reports
                    // success=false unless the manager was already suspended.
                    suspend()
                }
            },
            onError = {
                log.e(it)
                suspend()
            })
}
