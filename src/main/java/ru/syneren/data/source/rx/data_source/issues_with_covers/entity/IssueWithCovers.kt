/*
 * An issue paired with its covers keyed by kind name; cover values may be null.
 */
package ru.syneren.data.source.rx.data_source.issues_with_covers.entity

import ru.syneren.data.entity.issue.IssueCoverModel
import ru.syneren.data.entity.issue.IssueModel

data class IssueWithCovers(val issue: IssueModel, val covers: Map<String, IssueCoverModel?>)
