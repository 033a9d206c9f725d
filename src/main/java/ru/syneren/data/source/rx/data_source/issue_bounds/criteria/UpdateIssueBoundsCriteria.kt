package ru.syneren.data.source.rx.data_source.issue_bounds.criteria

/**
 * Criteria for updating issue bounds
 */
data class UpdateIssueBoundsCriteria(val issueId: Int)
