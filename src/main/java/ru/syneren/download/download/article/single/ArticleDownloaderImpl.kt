/*
 * Wraps DownloadArticleUseCase for one article and turns its stream into callback events. Each
 * emitted byte delta becomes a progress call, completion reports success, and an error is logged
 * and then sent to cancel. An isCancelled flag drops later progress and completion events and lets
 * cancel run its body only once.
 */
package ru.syneren.download.download.article.single

import io.adev.log_base.fabric.AbsLoggerFabric
import io.adev.rxwrapper.observer
import io.reactivex.observers.DisposableObserver
import ru.syneren.data.entity.article.ArticleMetaModel
import ru.syneren.download.download.commonScheduler
import ru.syneren.download.download.article.single.domain.DownloadArticleUseCase
import ru.syneren.download.download.article.single.file_downloader.FileDownloaderFactory

class ArticleDownloaderImpl(
    loggerFactory: AbsLoggerFabric,
    articleMeta: ArticleMetaModel,
    private val callback: ArticleDownloadCallback,
    fileDownloaderFactory: FileDownloaderFactory
) : ArticleDownloader {
  private val log = loggerFactory.create(ArticleDownloaderImpl::class.java.simpleName)

  private val downloadArticleUseCase =
      DownloadArticleUseCase(
          commonScheduler,
          articleMeta,
          fileDownloaderFactory.create()
      )

  /**
   * Once true it stays true, and it mutes the observer's callbacks.
   */
  private var isCancelled = false

  private fun createDownloadArticleObserver(): DisposableObserver<Long> {
    return observer(
        { delta: Long ->
          if (!isCancelled) callback.onProgressChange(delta)
        },
        {
          if (!isCancelled) callback.onArticleDownloadFinish(this, true)
        },
        { e: Throwable ->
          log.e(e)
          // An error therefore reports failure through cancel, after the use case is disposed.
          cancel()
        }
    )
  }

  override fun startDownload() {
    downloadArticleUseCase.execute(createDownloadArticleObserver())
  }

  override fun cancel() {
    if (!isCancelled) {
      isCancelled = true
      downloadArticleUseCase.dispose()
      callback.onArticleDownloadFinish(this, false)
    }
  }
}
