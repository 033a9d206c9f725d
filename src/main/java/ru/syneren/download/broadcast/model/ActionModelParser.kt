package ru.syneren.download.broadcast.model

import android.content.Intent
import ru.syneren.download.broadcast.intent.issueIdName

fun parseActionModel(intent: Intent?): ActionModel? {
    if (intent == null) return null
    // -1 doubles as "missing", so an issue id of -1 can never be parsed.
    val issueId = intent.getIntExtra(issueIdName, -1)
    if (issueId == -1) return null
    // Intent.action may be null; such an intent has no model.
    val action = intent.action ?: return null
    return ActionModel(action, issueId)
}
