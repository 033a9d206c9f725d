/*
 * Creates ArticlesListDownloadManagerImpl instances by combining each call's articles, progress
 * bounds and callback with the logger, progress-counter and article-downloader factories it holds.
 * Each call returns a new manager, and the factory keeps no state between calls.
 */
package ru.syneren.download.download.article.list

import io.adev.log_base.fabric.AbsLoggerFabric
import ru.syneren.data.entity.article.ArticleMetaModel
import ru.syneren.download.download.article.list.progress.ProgressCounterFactory
import ru.syneren.download.download.article.single.ArticleDownloaderFactory

class ArticlesListDownloadManagerFactoryImpl(
    private val loggerFactory: AbsLoggerFabric,
    private val progressCounterFactory: ProgressCounterFactory,
    private val articleDownloaderFactory: ArticleDownloaderFactory
) : ArticlesListDownloadManagerFactory {
    override fun create(
        articles: List<ArticleMetaModel>,
        startProgress: Long,
        totalProgress: Long,
        callback: ArticlesListDownloadManagerCallback
    ): ArticlesListDownloadManager {
        // totalProgress becomes the manager's totalSize, which the progress counter divides by to
        // compute percents.
        return ArticlesListDownloadManagerImpl(
            loggerFactory,
            articles,
            startProgress,
            totalProgress,
            callback,
            progressCounterFactory,
            articleDownloaderFactory
        )
    }
}
