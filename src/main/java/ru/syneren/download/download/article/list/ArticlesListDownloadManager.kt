/*
 * Contract for starting and suspending the download of an article list.
 */
package ru.syneren.download.download.article.list

interface ArticlesListDownloadManager {

    fun start()

    fun suspend()

}
