/*
 * Downloads one article's zip into app storage, emitting each written byte delta, and unpacks it
 * into the article directory for interactive issues. downloadFile runs its steps in order:
 * recreate an empty zip, get the purchase token, open the remote stream, write it, then save the
 * model's flags. Any exception restarts the whole attempt. Disposal is checked between steps, so a
 * cancelled subscriber stops further work.
 */
package ru.syneren.download.download.article.single.domain

import io.adev.downloadfile.FileDownloader
import io.adev.downloadfile.OnProgressChangeListener
import io.adev.rxwrapper.RxAdapter
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.concurrent.Executors
import ru.syneren.data.entity.article.ArticleMetaModel
import ru.syneren.data.entity.article.ArticleUpdaterImpl
import ru.syneren.data.entity.purchase.PurchaseModel
import ru.syneren.data.source.cloud.call.callArticleFile
import ru.syneren.publog.NapLoggerFabric
import ru.syneren.utils.NapApplication
import ru.syneren.utils.storage.FileUtils

/**
 * Ten threads shared by every instance of this source.
 */
private val downloadArticleScheduler =
    Schedulers.from(Executors.newFixedThreadPool(10))

/**
 * Counts retries after the first attempt, so with 10 up to 11 attempts run before the error is
 * rethrown.
 */
private const val maxTryCount = 10

class CloudDownloadArticleDataSource(
    private val articleMeta: ArticleMetaModel,
    private val fileDownloader: FileDownloader
) : RxAdapter<Long, Unit>(downloadArticleScheduler) {

  companion object {
    private val log = NapLoggerFabric.create(CloudDownloadArticleDataSource::class.java.simpleName)
  }

  override fun execute(emitter: ObservableEmitter<Long>, criteria: Unit?) {
    downloadFile(0, emitter)
  }

  @Throws(Throwable::class)
  private fun downloadFile(
      tryCount: Int,
      emitter: ObservableEmitter<Long>
  ) {
    try {
      if (emitter.isDisposed) return
      // Deleting and then recreating the file means each attempt, retries included, writes into an
      // empty file.
      val sourceFile = articleMeta.getZipFile(NapApplication.appContext!!.filesDir)
      if (sourceFile.exists()) {
        sourceFile.delete()
      }
      sourceFile.parentFile.mkdirs()
      sourceFile.createNewFile()

      if (emitter.isDisposed) return
      val issueModel = articleMeta.issueModel!!
      // A missing purchase or token falls back to an empty token.
      val token = issueModel.sku
          .let(PurchaseModel::get)
          ?.token
          ?: ""

      if (emitter.isDisposed) return
      val (size, inputStream) = callArticleFile(
          articleMeta.articleId,
          issueModel.issueId,
          issueModel.magazineModel20!!.magazineId,
          token
      )

      // Progress deltas are forwarded unchanged, and the running progress value is ignored.
      fileDownloader.download(sourceFile, size, inputStream, object: OnProgressChangeListener {
        override fun onProgressChange(delta: Long, progress: Long) {
          emitter.onNext(delta)
        }
      })

      inputStream.close()

      if (emitter.isDisposed) return
      // Saved before unpacking, so this flag stays set even if storage fails afterwards.
      articleMeta.isDownloaded = true
      articleMeta.save()

      // Only interactive issues are unpacked; for all others the zip stays in place.
      if (articleMeta.issueModel!!.isInteractive) {
        storageArticle(sourceFile)
      }

      if (emitter.isDisposed) return
      articleMeta.isStorage = true
      articleMeta.isSynchronized = true
      articleMeta.save()
    } catch (throwable: Throwable) {
      // The rethrow from the last try leaves each earlier frame's catch block unchanged and
      // reaches execute.
      if (tryCount >= maxTryCount) {
        throw throwable
      } else {
        downloadFile(tryCount + 1, emitter)
      }
    }
  }

  @Throws(Exception::class)
  private fun storageArticle(zipFile: File) {
    log.i("start storage of article ${articleMeta.articleId} (${articleMeta.name})")
    val outDir = articleMeta.getDir(NapApplication.appContext!!.filesDir)

    // A failed delete is only logged, and unpacking still goes into the old directory.
    if (outDir.exists() && !FileUtils.deleteDirectory(outDir)) log.e(IOException("old dir is not deleted"))

    val fileInputStream = FileInputStream(zipFile.absolutePath)
    FileUtils.unpackZip(outDir, fileInputStream)
    val isZipDeleted = zipFile.delete()
    if (!isZipDeleted) {
      log.e("zip file ${zipFile.absolutePath} not deleted")
    }

    log.i("updating model of article ${articleMeta.articleId} (${articleMeta.name})")
    ArticleUpdaterImpl().update(articleMeta, NapApplication.appContext!!.filesDir)

    log.i("complete storage of article ${articleMeta.articleId} (${articleMeta.name})")
  }
}
