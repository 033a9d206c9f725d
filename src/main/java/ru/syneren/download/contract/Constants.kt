/*
 * Sentinel progress value, -1, meaning no progress has been recorded for an issue.
 */
package ru.syneren.download.contract

val noDownloadProgressInPercents = -1
