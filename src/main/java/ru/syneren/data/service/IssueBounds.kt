/*
 * Fetches an issue's landscape and portrait bounds from the cloud and saves them, either always or
 * only when orientation data is missing.
 */
package ru.syneren.data.service

import org.json.JSONException
import ru.syneren.data.entity.issue.IssueModel
import ru.syneren.data.source.cloud.call.callIssueBounds
import ru.syneren.publog.NapLoggerFabric
import java.io.IOException

private val log = NapLoggerFabric.create(IssueBoundsUtils::class.java.simpleName)

@Throws(IOException::class, JSONException::class)
fun IssueModel.updateIssueBoundIfNeeded() {
    // Refreshes when neither orientation is flagged, or when a flagged orientation still lacks its
    // bounds.
    if (!hasPortrait && !hasLandscape || hasLandscape && landscapeBounds == null || hasPortrait && portraitBounds == null) {
        updateIssueBounds()
    }
}

@Throws(IOException::class)
fun IssueModel.updateIssueBounds() {
    // Issues that are not interactive are left untouched, and a null half of the returned pair
    // keeps the existing bounds.
    if(isInteractive) {
        callIssueBounds(issueId, magazineModel20.magazineId).apply {
            if (first != null) {
                landscapeBounds = first
                landscapeBounds.save()
            }
            if (second != null) {
                portraitBounds = second
                portraitBounds.save()
            }
            save()
        }
    }
}
