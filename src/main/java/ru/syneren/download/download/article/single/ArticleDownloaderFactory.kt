/*
 * Builds an ArticleDownloader for one article that reports to the given callback.
 */
package ru.syneren.download.download.article.single

import ru.syneren.data.entity.article.ArticleMetaModel

interface ArticleDownloaderFactory {
  fun create(article: ArticleMetaModel, callback: ArticleDownloadCallback): ArticleDownloader
}
