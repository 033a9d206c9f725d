package ru.syneren.download

/**
 * DOWNLOADING covers both queued and active issues; NONE is set after finishing.
 */
internal enum class IssueDownloadState {

    DOWNLOADING,
    NONE
}
