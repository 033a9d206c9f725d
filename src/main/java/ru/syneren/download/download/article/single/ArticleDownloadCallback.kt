/*
 * Listener for one article download: progress deltas, restarts, and final success or failure.
 */
package ru.syneren.download.download.article.single

interface ArticleDownloadCallback {
  fun onArticleDownloadFinish(articleDownloader: ArticleDownloader, success: Boolean)
  fun onArticleDownloadRestart(downloadedSize: Long)
  fun onProgressChange(delta: Long)
}
