/*
 * Turns a server response into issue models paired with their cover lists, reusing or migrating a
 * stored issue before creating a new one. The result comes from extractResult. Each entry of its
 * issues array updates an issue model's fields in place, and that model is paired with the covers
 * from mapIssueCovers.
 */
package ru.syneren.data.source.cloud.map

import ru.syneren.data.entity.issue.IssueCoverModel
import ru.syneren.data.entity.issue.IssueModel
import ru.syneren.data.source.cloud.call.extract.extractResult
import ru.syneren.data.source.cloud.utils.getAsFullDate

internal fun mapIssuesListWithCovers(input: String): List<Pair<IssueModel, List<IssueCoverModel>>> =
        extractResult(input).run {
            // A result that is not a JSON object yields an empty list instead of failing.
            if (isJsonObject) {
                asJsonObject["issues"].asJsonArray.map {
                    val issue = it.asJsonObject
                    val idIssue = issue["id_issue"].asInt

                    (IssueModel.get(idIssue)
                            ?: IssueModel.migrateOld(issue["old_id_issues"].asInt, idIssue)
                            ?: IssueModel.create(idIssue)).apply {
                                title = issue["name_issue"].asString
                                description = issue["text_issue"].asString

                                // Example: if both flags arrive false, the model keeps the
                                // orientation it already had.
                                val hasLandscape = issue["is_horizontal_orientation"].asBoolean
                                val hasPortrait = issue["is_vertical_orientation"].asBoolean
                                // Orientation flags are only overwritten when at least one is set
                                if (hasLandscape || hasPortrait) {
                                    this.hasLandscape = hasLandscape
                                    this.hasPortrait = hasPortrait
                                }

                                // Special issues get a fixed filter label, and all other issues
                                // get an empty filter.
                                filter = if (issue["is_special"].asBoolean) "Спецвыпуски" else ""
                                sku = issue["product_id"].asString

                                isPublished = issue["is_publication"].asBoolean
                                isBlocked = issue["is_block"].asBoolean
                                isActive = issue["is_active"].asBoolean

                                size = issue["size_issue"].asLong

                                createDate = issue["date_creation"].getAsFullDate()
                                changeDate = issue["date_update"].getAsFullDate()
                                publishDate = issue["date_publication"].getAsFullDate()

                                // Only type_issue may be absent, and it then defaults to
                                // interactive; the other keys are read without null checks and
                                // must be present.
                                type = issue["type_issue"]?.asString ?: "interactive"
                            } to mapIssueCovers(issue["covers"].asJsonArray)
                }
            } else {
                listOf()
            }
        }
