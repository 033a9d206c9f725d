/*
 * Binds one issue to a RecyclerView item: the action label and its clicks, a download progress
 * bar, and a cover image loaded through Glide. bindData asks issueItemBridge for the issue's
 * download state, progress and cover, then calls bindState, bindProgress and bindCover in that
 * order. bindState, bindProgress and bindCover(Map) can also be called alone later, and they rely
 * on the issue, mode, state, progress and cover stored in fields. The click listeners and the
 * Glide callback read those same fields. Subclasses supply role, which picks the cover to fetch,
 * and debug builds add a panel showing id, download state, progress and resolutions.
 */
package ru.syneren.newsstand.view.adapter.issues.holder.base

import android.graphics.Bitmap
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target

import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.wrapContent

import ru.syneren.appinfo.AppInfo
import ru.syneren.data.entity.issue.IssueCoverModel
import ru.syneren.data.entity.issue.IssueModel
import ru.syneren.download.IssueDownloadState
import ru.syneren.download.contract.noDownloadProgressInPercents
import ru.syneren.newsstand.R
import ru.syneren.newsstand.utils.computeWithBoldNumbersAndSpecials
import ru.syneren.newsstand.view.NewsstandMode
import ru.syneren.newsstand.view.adapter.issues.holder.IssueItemBridge
import ru.syneren.newsstand.view.adapter.issues.holder.IssueItemCallback
import ru.syneren.newsstand.view.adapter.issues.holder.state.IssueItemState
import ru.syneren.newsstand.view.adapter.issues.holder.state.IssueItemState.*
import ru.syneren.newsstand.view.view.issue.base.BaseIssueView
import ru.syneren.publog.NapLoggerFabric

abstract class BaseIssueHolder(
        itemView: View,
        private val issueItemCallback: IssueItemCallback,
        private val issueItemBridge: IssueItemBridge
) : RecyclerView.ViewHolder(itemView) {

    val tvAction = itemView.findViewById<TextView>(R.id.tvAction)!!

    /**
     * Cast on each access, so itemView must be a BaseIssueView; tvAction and ivCover must exist
     * too, or the !! above throws during construction.
     */
    val issueView: BaseIssueView get() = itemView as BaseIssueView
    val ivCover = itemView.findViewById<ImageView>(R.id.ivCover)!!
    val tvTitle = itemView.findViewById(R.id.tvTitle) as? TextView
    val tvSubscription = itemView.findViewById(R.id.tvSubscription) as? TextView
    val tvDescription = itemView.findViewById(R.id.tvDescription) as? TextView
    val pbLine = itemView.findViewById(R.id.pbLine) as? ProgressBar

    /**
     * The request for the cover currently shown or loading; it is cleared before a new load so
     * that a late result from an old request cannot replace a newer cover.
     */
    private var glideTarget: Target<Bitmap>? = null

    /**
     * Assigned in init only when AppInfo.debug is set and null otherwise, so every use checks
     * AppInfo.debug before the !!.
     */
    val debug_tvIssueId: TextView?
    val debug_tvDownloadState: TextView?
    val debug_tvDownloadProgress: TextView?
    val debug_tvResolution: TextView?
    val id: Int get() = issue.issueId

    /**
     * Used both as the key into the covers map in bindCover(Map) and as the argument to
     * getIssueCover.
     */
    abstract val role: String

    private var cover: IssueCoverModel? = null
    private var mode: NewsstandMode = NewsstandMode.REGULAR
    /**
     * Holds the placeholder until the first bindData, so a click before then passes
     * INVALID_ISSUE_MODEL.
     */
    private var issue: IssueModel = IssueModel.INVALID_ISSUE_MODEL
    private var state = BUY
    /**
     * Sentinel for "no progress known"; bindProgress stores it but leaves the bar untouched.
     */
    private var progressInPercents = noDownloadProgressInPercents

    init {

        // Without subscriptions the label is removed from layout instead of getting a listener.
        if (AppInfo.hasSubscriptions())
            tvSubscription?.onClick {  issueItemCallback.onSubscriptionClick() }
        else
            tvSubscription?.visibility = View.GONE

        if (AppInfo.debug) {

            // Inflated with no parent, so layout params are set by hand before it is appended to
            // vgItemRoot.
            val debugView = View.inflate(itemView.context, R.layout.debug_item_issue, null)

            debugView.layoutParams = ViewGroup.LayoutParams(matchParent, wrapContent)

            debug_tvIssueId = debugView.findViewById(R.id.debug_tvIssueId) as TextView?
            debug_tvDownloadState = debugView.findViewById(R.id.debug_tvDownloadState) as TextView?
            debug_tvDownloadProgress = debugView.findViewById(R.id.debug_tvDownloadProgress) as TextView?
            debug_tvResolution = debugView.findViewById(R.id.debug_tvResolution) as TextView?

            debugView.onClick {
                // Reads live values from the bridge, not the cached fields, so tapping the panel
                // refreshes it on demand.
                val downloadState = issueItemBridge.getIssueDownloadState(issue.issueId)
                val progressInPercents = issueItemBridge.getIssueDownloadProgressInPercents(issue.issueId)

                debug_tvDownloadState!!.text = downloadState.name
                debug_tvDownloadProgress!!.text = progressInPercents.toString() + "%"
            }

            itemView.findViewById<ViewGroup>(R.id.vgItemRoot)!!.addView(debugView)
        } else {
            debug_tvIssueId = null
            debug_tvDownloadState = null
            debug_tvDownloadProgress = null
            debug_tvResolution = null
        }

        // Listeners read the issue and state fields when clicked, so they act on the most recently
        // bound values.
        itemView.onClick { issueItemCallback.onItemClick(issue) }
        tvAction.onClick {
            issueItemCallback.onItemActionClick(issue, state)
            issueView.onActionClick()
        }

        itemView.onClick { issueItemCallback.onItemClick(issue) }
        tvAction.onClick {
            issueItemCallback.onItemActionClick(issue, state)
            issueView.onActionClick()
        }
    }

    fun bindData(issue: IssueModel, mode: NewsstandMode) {
        log.i("bindData issueId=${issue.issueId}, mode=$mode")

        tvTitle?.text = issue.title
        tvDescription?.text = issue.description

        val downloadState = issueItemBridge.getIssueDownloadState(issue.issueId)
        val progressInPercents = issueItemBridge.getIssueDownloadProgressInPercents(issue.issueId)
        val cover = issueItemBridge.getIssueCover(issue.issueId, role)

        bindState(downloadState, issue, mode)
        bindProgress(progressInPercents)
        // Setting this.cover to null also means the next non-null cover counts as a changed issue
        // and, with ivCover empty, fades in.
        if (cover == null && this.cover != null && this.cover!!.issueModel.issueId != issue.issueId) {
            // No cover for the new issue yet: the previous issue's image and its pending load go.
            glideTarget?.let { Glide.clear(it) }
            ivCover.setImageDrawable(null)
            this.cover = null
        }
        bindCover(cover)
        issueView.onUpdate()

        if (AppInfo.debug) {
            debug_tvIssueId!!.text = issue.issueId.toString()
            // A missing bounds object is shown as "undefined" instead of a size.
            val landResolution = if (issue.landscapeBounds != null) "${issue.landscapeBounds.viewW}x${issue.landscapeBounds.viewH}" else "undefined"
            val portResolution = if (issue.portraitBounds != null) "${issue.portraitBounds.viewW}x${issue.portraitBounds.viewH}" else "undefined"
            debug_tvResolution!!.text = "land=$landResolution,\nport=$portResolution"
        }

        // Fields are stored only after the bind calls; bindState runs first, so bindProgress checks
        // the new state.
        this.issue = issue
        this.mode = mode
    }

    /**
     * The defaults use the stored issue and mode, so a later call can refresh only the download
     * state; bindData passes both explicitly because its fields are not updated yet.
     */
    fun bindState(downloadState: IssueDownloadState, issue: IssueModel = this.issue, mode: NewsstandMode = this.mode) {
        val state = getItemState(issue, downloadState, mode)

        when (state) {
            // The price text is formatted and handed back through the callback, which sets the
            // label.
            BUY -> issue.coast.computeWithBoldNumbersAndSpecials { tvAction.text = it }
            OPEN -> tvAction.text = itemView.context.getString(R.string.item_open)
            DOWNLOAD -> tvAction.text = itemView.context.getString(R.string.item_download)
            DOWNLOADING -> tvAction.text = itemView.context.getString(R.string.item_suspend)
            DELETE -> tvAction.text = itemView.context.getString(R.string.item_delete)
            DELETING -> tvAction.text = itemView.context.getString(R.string.item_wait)
        }

        // INVISIBLE keeps the bar's space in the layout, so the item does not shift when
        // downloading starts or stops.
        pbLine?.visibility = if (state == DOWNLOADING) View.VISIBLE else View.INVISIBLE

        if (AppInfo.debug)
            debug_tvDownloadState!!.text = downloadState.name

        this.state = state
    }

    // Deleting and delete mode take priority over purchase and download states
    private fun getItemState(model: IssueModel, downloadState: IssueDownloadState, mode: NewsstandMode): IssueItemState =
            when {
                // Order decides ties: a deleting issue is DELETING even in delete mode, and a
                // bought, stored issue is OPEN even if its download state is DOWNLOADING.
                model.isDeleting -> DELETING
                mode == NewsstandMode.DELETE -> DELETE
                !model.isBought -> BUY
                model.isStorage -> OPEN
                downloadState == IssueDownloadState.DOWNLOADING -> DOWNLOADING
                else -> DOWNLOAD
            }

    /**
     * The bar moves only while the state is DOWNLOADING and the value is not the sentinel; the
     * value is always stored so onCoverLoad can reapply it.
     */
    fun bindProgress(progressInPercents: Int) {
        if (pbLine != null
            && progressInPercents != noDownloadProgressInPercents
            && this.state == DOWNLOADING) {

            pbLine.progress = progressInPercents
        }

        if (AppInfo.debug)
            debug_tvDownloadProgress!!.text = progressInPercents.toString() + "%"

        this.progressInPercents = progressInPercents
    }

    /**
     * A role missing from the map gives null, and the null overload leaves the current cover as it
     * is.
     */
    fun bindCover(covers: Map<String, IssueCoverModel?>) {
        val cover = covers[role]
        bindCover(cover)
    }

    private fun bindCover(cover: IssueCoverModel?) {
        if (cover == null) return

        // Also true for the first cover, because a null stored id never equals a real one.
        val isIssueChanged = cover.issueModel.issueId != this.cover?.issueModel?.issueId


        // For the same issue a reload happens only when the cover is flagged isChecked; otherwise
        // the current image stays.
        if (!isIssueChanged && !cover.isChecked) {
            return
        }

        if (isIssueChanged) {
            // Emptying the view at once stops the previous issue's cover from showing while the
            // new one loads.
            ivCover.setImageDrawable(null)
        }

        val url = cover.url
        val w = issueView.coverWidth
        val h = issueView.coverHeight
        log.i("updatingCover issueId=${issue.issueId}, cover.issueId=${cover.issueModel.issueId} url=$url, isIssueChanged=$isIssueChanged")

        // A fade is planned only when no cover was bound and ivCover is empty, so reloading a
        // cover for the same issue swaps the image without animation.
        val needAnimateShowing = this.cover == null && itemView.findViewById<ImageView>(R.id.ivCover)!!.drawable == null
        val startTime = System.currentTimeMillis()

        if (glideTarget != null)
            Glide.clear(glideTarget)

        // The target is sized to the view's cover width and height, so Glide decodes the bitmap at
        // w×h.
        glideTarget = object : SimpleTarget<Bitmap>(w, h) {
            override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                if (resource == null || resource.isRecycled)
                    return

                // Animate only when loading took noticeable time
                val delta = System.currentTimeMillis() - startTime
                // For example, a load that returns after 10 ms shows the image at once, while one
                // that takes 120 ms fades in.
                onCoverLoad(resource, needAnimateShowing && delta > 50)
            }
        }

        Glide.with(itemView.context)
                .load(url)
                .asBitmap()
                .into(glideTarget)


        // Stored before the load completes, so a repeated bindCover for this issue sees no change
        // while the first request is still pending.
        this.cover = cover
    }

    private fun onCoverLoad(bitmap: Bitmap, needAnimateShowing: Boolean) {
        if (needAnimateShowing) {
            animateCoversShow()
        }
        ivCover.setImageBitmap(bitmap)
        bindProgress(progressInPercents)
    }

    private fun animateCoversShow() {
        animateShow(ivCover)
    }

    private fun animateShow(view: View) {
        // The view starts fully transparent and fades to opaque over 300 ms.
        view.alpha = 0f
        view.animate().alpha(1f).setDuration(300).start()
    }

    companion object {
        private val log = NapLoggerFabric.create(BaseIssueHolder::class.java.simpleName)
    }
}
