/*
 * Starts one downloader per article and feeds their progress deltas into a shared counter, which
 * reports percent increases to the callback. Each successful finish removes its downloader from
 * the set, and when the set becomes empty the callback gets success. A failed finish suspends the
 * whole list: each remaining downloader is cancelled and the callback gets failure, guarded by the
 * flag so it is reported at most once. After suspension the downloader callbacks ignore every
 * event, so progress and finish reports stop.
 */
package ru.syneren.download.download.article.list

import io.adev.log_base.fabric.AbsLoggerFabric
import java.util.concurrent.CopyOnWriteArraySet
import ru.syneren.data.entity.article.ArticleMetaModel
import ru.syneren.download.download.article.list.progress.ProgressCounterFactory
import ru.syneren.download.download.article.single.ArticleDownloadCallback
import ru.syneren.download.download.article.single.ArticleDownloader
import ru.syneren.download.download.article.single.ArticleDownloaderFactory

class ArticlesListDownloadManagerImpl(
    loggerFactory: AbsLoggerFabric,
    articles: List<ArticleMetaModel>,
    startProgress: Long,
    totalSize: Long,
    private val callback: ArticlesListDownloadManagerCallback,
    progressCounterFactory: ProgressCounterFactory,
    articleDownloaderFactory: ArticleDownloaderFactory
) : ArticlesListDownloadManager {

    private val log = loggerFactory.create(this::class.java.simpleName)
    private val progressCounter = progressCounterFactory.create(
            startProgress,
            totalSize
    ) { progressInPercents -> callback.onProgressIncreased(progressInPercents) }

    /**
     * Declared before downloadingArticles, so it is already initialized when a downloader callback
     * reads it.
     */
    private var isSuspended = false

    /**
     * CopyOnWriteArraySet lets a downloader be removed from its finish callback while start or
     * suspend iterates over a snapshot of the set.
     */
    private val downloadingArticles = articles.mapTo(CopyOnWriteArraySet()) {
        articleDownloaderFactory.create(
            article = it,
            callback = object : ArticleDownloadCallback {

                override fun onProgressChange(delta: Long) {
                    if (!isSuspended) {
                        progressCounter.increase(delta)
                    }
                }

                override fun onArticleDownloadFinish(articleDownloader: ArticleDownloader, success: Boolean) {
                    if (!isSuspended) {
                        onArticleDownloaded(articleDownloader, success)
                    }
                }

                // The amount counted so far is subtracted so a restarted download is not counted
                // twice, and percents already reported are not lowered.
                override fun onArticleDownloadRestart(downloadedSize: Long) {
                    if (!isSuspended) {
                        progressCounter.decrease(downloadedSize)
                    }
                }

            }
        )
    }

    private fun onArticleDownloaded(articleDownloader: ArticleDownloader, success: Boolean) {
        if (success) {
            downloadingArticles.remove(articleDownloader)
            // Success is reported only when the last downloader finishes; with an empty article
            // list no callback arrives, so it never fires.
            if (downloadingArticles.isEmpty()) {
                callback.onArticlesListDownloadFinish(true)
            }
        } else {
            suspend()
        }
    }

    override fun start() {
        downloadingArticles.forEach {
            it.startDownload()
        }
    }

    override fun suspend() {
        if (!isSuspended) {
            isSuspended = true
            downloadingArticles.forEach {
                it.cancel()
            }
            callback.onArticlesListDownloadFinish(false)
        }
    }

}
