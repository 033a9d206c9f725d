/*
 * Builds a list download manager from articles, the amount already downloaded, the total amount
 * and a callback.
 */
package ru.syneren.download.download.article.list

import ru.syneren.data.entity.article.ArticleMetaModel

interface ArticlesListDownloadManagerFactory {

    fun create(
        articles: List<ArticleMetaModel>,
        startProgress: Long,
        totalProgress: Long,
        callback: ArticlesListDownloadManagerCallback
    ): ArticlesListDownloadManager

}
