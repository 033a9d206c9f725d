package ru.syneren.data.analytics

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import ru.syneren.analytics.PubStabunSender
import ru.syneren.analytics.newsstandCategory
import ru.syneren.data.entity.issue.IssueModel
import ru.syneren.data.entity.purchase.PurchaseModel
import ru.syneren.utils.DateConstants
import ru.syneren.viewer.analytics.allWrappers

/**
 * The newsstand's events: an issue downloaded or removed, a new purchase. Each is one event in
 * newsstandCategory, sent through all wrappers in allWrappers.
 */
object NewsstandAnalyticsSender : PubStabunSender(allWrappers) {

    /**
     * These actions become the event names in Firebase, Flurry, AppsFlyer and AppMetrica, so
     * renaming one changes the name those services record.
     */
    private const val ISSUE_DOWNLOADED_ACTION = "issue_downloaded"
    private const val ISSUE_REMOVED_ACTION = "issue_removed"
    private const val NEW_PURCHASE_ACTION = "new_purchase"

    fun onIssueDownloaded(issueModel: IssueModel) {
        send(newsstandCategory, ISSUE_DOWNLOADED_ACTION, getIssueAnalyticsString(issueModel))
    }

    fun onIssueRemoved(issueModel: IssueModel) {
        send(newsstandCategory, ISSUE_REMOVED_ACTION, getIssueAnalyticsString(issueModel))
    }

    fun onNewPurchase(purchaseModel: PurchaseModel) {
        send(newsstandCategory, NEW_PURCHASE_ACTION, getPurchaseAnalyticsString(purchaseModel))
    }

    override fun screenName() = "Newsstand"

    /** "title (id), publish date"; a missing title or date is written as "null". */
    private fun getIssueAnalyticsString(issueModel: IssueModel): String {
        // %d follows the device locale, so the id's digits may not be ASCII digits. e.g. title
        // "Spring", id 42 give "Spring (42), " followed by the formatted date.
        return String.format(
                Locale.getDefault(),
                "%s (%d), %s",
                issueModel.title,
                issueModel.issueId,
                formatDate(issueModel.publishDate))
    }

    /** "sku (type)": the type is "inapp" or "subs". */
    private fun getPurchaseAnalyticsString(purchaseModel: PurchaseModel): String {
        // e.g. sku "ru.syneren.demo.sub.1month" with type "subs" gives "ru.syneren.demo.sub.1month
        // (subs)".
        return String.format(
                Locale.getDefault(),
                "%s (%s)",
                purchaseModel.sku,
                purchaseModel.type)
    }

    /**
     * Formats with the pattern of DateConstants.formatterSimple (as InteractiveAnalyticsSender
     * does), in a formatter of its own: these events come from download threads too, and the
     * shared SimpleDateFormat must not be used concurrently.
     */
    private fun formatDate(date: Date?): String {
        if (date == null)
            return "null"
        // A new formatter on every call, built from the shared formatter's pattern. Only
        // toPattern() is read from the shared one.
        return SimpleDateFormat(DateConstants.formatterSimple.toPattern(), Locale.getDefault())
                .format(date)
    }
}
