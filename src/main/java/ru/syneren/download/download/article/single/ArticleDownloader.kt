/*
 * Handle for one article download that can be started and cancelled.
 */
package ru.syneren.download.download.article.single

interface ArticleDownloader {
  fun startDownload()

  fun cancel()
}
