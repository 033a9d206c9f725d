/*
 * Request criteria holding a single land flag for fetching an issue cover.
 */
package ru.syneren.data.source.rx.data_source.issue_cover.criteria

data class GetIssueCoverCriteria(
        val land: Boolean
)
