/*
 * Criteria holding the orientation flag used to pick each issue's covers.
 */
package ru.syneren.data.source.rx.data_source.issues_with_covers.criteria

data class GetIssuesWithCoversCriteria(val land: Boolean)
