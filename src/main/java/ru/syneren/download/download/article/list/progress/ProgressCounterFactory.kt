/*
 * Builds a progress counter from a starting amount, a total amount and a percent listener.
 */
package ru.syneren.download.download.article.list.progress

interface ProgressCounterFactory {

    fun create(
        startProgress: Long,
        totalProgress: Long,
        onProgressInPercentsIncreased: (Int) -> Unit
    ): ProgressCounter

}
