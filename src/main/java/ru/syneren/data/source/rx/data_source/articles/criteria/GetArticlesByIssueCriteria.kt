/*
 * Carries the id of the issue whose articles are requested.
 */
package ru.syneren.data.source.rx.data_source.articles.criteria

data class GetArticlesByIssueCriteria(val issueId: Int)
