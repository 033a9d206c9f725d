/*
 * Reports how readers interact with articles and their interactive overlays, such as entering,
 * leaving, playing video and following links. Each interaction is sent as an event in the
 * interactive category through PubStabunSender, which is built on allWrappers. Each public method
 * picks an action name and builds a text value. Private helpers turn issue, article and overlay
 * models into readable strings and write the literal "null" for a missing model. Overlay strings
 * find their article by climbing through parent overlays.
 */
package ru.syneren.viewer.analytics

import java.util.Locale
import ru.syneren.analytics.PubStabunSender
import ru.syneren.analytics.interactiveCategory
import ru.syneren.data.entity.article.ArticleModel
import ru.syneren.data.entity.issue.IssueModel
import ru.syneren.data.entity.overlay.OverlayModel
import ru.syneren.utils.DateConstants

object InteractiveAnalyticsSender : PubStabunSender(allWrappers) {

    private val ARTICLE_VIEWING_TIME_ACTION = "article_viewing_time"
    private val ARTICLE_EXITED_ACTION = "article_exited"
    private val ARTICLE_ENTERED_ACTION = "article_entered"

    private val VIDEO_PLAYED_BY_USER_ACTION = "video_played_by_user_click"
    private val VIDEO_PLAYED_BY_ENTER_ON_ARTICLE_ACTION = "video_played_by_enter_on_article"

    private val LINKED_ACTION = "linked"

    /**
     * Sends two events per exit. The first gives the time spent, as whole minutes and remaining
     * seconds, followed by the article string. The second is a plain exit event with the same
     * article string.
     */
    fun onArticleExit(articleEnterTime: Long, articleModel: ArticleModel) {

        // articleEnterTime is the time the article was entered; 125000 ms spent in it formats as
        // "2 min 5 sek".
        val seconds = (System.currentTimeMillis() - articleEnterTime) / 1000
        val minute = seconds / 60
        val second = seconds - minute * 60
        send(interactiveCategory,
            ARTICLE_VIEWING_TIME_ACTION,
            String.format(
                Locale.getDefault(),
                "%d min %d sek, %s",
                minute,
                second,
                getArticleAnalyticsString(articleModel)
            )
        )
            send(interactiveCategory,
                ARTICLE_EXITED_ACTION,
                getArticleAnalyticsString(articleModel))
    }

    fun onArticleEnter(articleModel: ArticleModel?) {
        send(interactiveCategory, ARTICLE_ENTERED_ACTION, getArticleAnalyticsString(articleModel))
    }

    fun onVideoPlayByEnterOnArticle(overlayModel: OverlayModel) {
        onVideoPlayed(VIDEO_PLAYED_BY_ENTER_ON_ARTICLE_ACTION, overlayModel)
    }

    fun onVideoPlayByUser(overlayModel: OverlayModel) {
        onVideoPlayed(VIDEO_PLAYED_BY_USER_ACTION, overlayModel)

    }

    /**
     * Shared by both video events. The value joins the overlay id, the video URL in parentheses
     * and the overlay string, so only the action name tells the two events apart.
     */
    private fun onVideoPlayed(action: String, overlayModel: OverlayModel) {

        val value = String.format(Locale.getDefault(),
                "%s (%s), %s)",
                overlayModel.overlayId,
                overlayModel.videoUrl,
                getOverlayViewAnalyticsString(overlayModel))

        send(interactiveCategory, action, value)
    }

    fun onLink(overlayModel: OverlayModel) {

        val value = String.format(Locale.getDefault(),
                "%s, %s)",
                overlayModel.hyperlinkUrl,
                getOverlayViewAnalyticsString(overlayModel))

        send(interactiveCategory, LINKED_ACTION, value)
    }

    override fun screenName() = "Interactive"

    /**
     * Returns the literal text "null" for a missing issue. Otherwise it returns the title followed
     * by the publish date in parentheses, as formatted by formatterSimple.
     */
    private fun getIssueViewAnalyticsString(issueModel: IssueModel?): String? {

        if (issueModel == null)
            return "null"

        val date = DateConstants.formatterSimple.format(issueModel.publishDate)
        return String.format(Locale.getDefault(), "%s (%s)", issueModel.title, date)
    }

    /**
     * The result is the title, then the article number in parentheses, then the issue string,
     * which may itself be "null".
     */
    private fun getArticleAnalyticsString(articleModel: ArticleModel?): String {

        if (articleModel == null)
            return "null"

        return String.format(
                Locale.getDefault(),
                "%s (%d), %s",
                articleModel.title,
                articleModel.articleMetaModel.number,
                getIssueViewAnalyticsString(articleModel.articleMetaModel.issueModel))
    }

    /**
     * Walks up nested overlays recursively until one carries an article. Returns null when the
     * chain ends without one.
     */
    private fun getArticleModel(overlayModel: OverlayModel?): ArticleModel? {

        return if (overlayModel == null) {
            null
        } else if (overlayModel.articleModel != null) {
            overlayModel.articleModel
        } else {
            getArticleModel(overlayModel.overlayModel)
        }
    }

    /**
     * Combines the overlay's own id with the nearest article found up its parent chain, so an
     * overlay with no article anywhere yields its id followed by "null".
     */
    private fun getOverlayViewAnalyticsString(overlayModel: OverlayModel?): String? {

        if (overlayModel == null)
            return "null"

        val articleModel = getArticleModel(overlayModel)
        return String.format(
                Locale.getDefault(),
                "%s, %s",
                overlayModel.overlayId,
                getArticleAnalyticsString(articleModel))

    }
}
