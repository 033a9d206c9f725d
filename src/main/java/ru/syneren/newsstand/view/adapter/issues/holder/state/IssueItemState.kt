/*
 * Six states an issue item can take, including buying, downloading and deleting.
 */
package ru.syneren.newsstand.view.adapter.issues.holder.state

enum class IssueItemState {
    OPEN, DOWNLOAD, BUY, DOWNLOADING, DELETE, DELETING
}
