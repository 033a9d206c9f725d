/*
 * Adapts a CloudDownloadArticleDataSource, built once per use case, into a UseCase of Long byte
 * deltas and hands observeScheduler to the base class.
 */
package ru.syneren.download.download.article.single.domain

import io.adev.downloadfile.FileDownloader
import io.adev.rxwrapper.UseCase
import io.reactivex.Observable
import io.reactivex.Scheduler
import ru.syneren.data.entity.article.ArticleMetaModel

class DownloadArticleUseCase(
    observeScheduler: Scheduler,
    articleMeta: ArticleMetaModel,
    fileDownloader: FileDownloader
) : UseCase<Long, Unit>(observeScheduler) {

    private val cloudSource: CloudDownloadArticleDataSource =
      CloudDownloadArticleDataSource(articleMeta, fileDownloader)

    /**
     * Every build reuses the same source and its file downloader.
     */
    override fun buildObservable(criteria: Unit?): Observable<Long> {
        return cloudSource.create()
    }
}
