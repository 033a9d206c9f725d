/*
 * Carries the id of the issue whose unsynchronized articles are requested.
 */
package ru.syneren.data.source.rx.data_source.articles_with_not_synschronized_size.criteria

data class GetNotSynchronizedSizeAndArticlesCriteria(val issueId: Int)
