/*
 * Creates one ArticleDownloaderImpl per call, handing it the shared logger and file downloader
 * factories.
 */
package ru.syneren.download.download.article.single

import io.adev.log_base.fabric.AbsLoggerFabric
import ru.syneren.data.entity.article.ArticleMetaModel
import ru.syneren.download.download.article.single.file_downloader.FileDownloaderFactory

class ArticleDownloaderFactoryImpl(
    private val loggerFactory: AbsLoggerFabric,
    private val fileDownloaderFactory: FileDownloaderFactory
) : ArticleDownloaderFactory {
  override fun create(
      article: ArticleMetaModel,
      callback: ArticleDownloadCallback
  ): ArticleDownloader {
    // Each downloader then builds its own use case and file downloader from these factories.
    return ArticleDownloaderImpl(loggerFactory, article, callback, fileDownloaderFactory)
  }
}
