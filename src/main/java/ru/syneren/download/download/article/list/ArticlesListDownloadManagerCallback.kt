/*
 * Receives percent progress updates and the success flag of a list download.
 */
package ru.syneren.download.download.article.list

interface ArticlesListDownloadManagerCallback {

    fun onProgressIncreased(progressInPercents: Int)

    fun onArticlesListDownloadFinish(success: Boolean)

}
