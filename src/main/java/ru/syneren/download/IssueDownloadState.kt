/*
 * The download state of an issue that DownloadService posts to the event bus.
 */
package ru.syneren.download

enum class IssueDownloadState {

    DOWNLOADING,
    NONE
}
