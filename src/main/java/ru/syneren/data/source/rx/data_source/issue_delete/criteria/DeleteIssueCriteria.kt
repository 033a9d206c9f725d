/*
 * Criteria naming the issue to delete by its integer id.
 */
package ru.syneren.data.source.rx.data_source.issue_delete.criteria

data class DeleteIssueCriteria(
        val issueId: Int
)
