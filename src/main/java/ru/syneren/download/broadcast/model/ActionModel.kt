/*
 * Holds an intent's action string together with the issue id it targets.
 */
package ru.syneren.download.broadcast.model

data class ActionModel(
    val action: String,
    val issueId: Int
)
