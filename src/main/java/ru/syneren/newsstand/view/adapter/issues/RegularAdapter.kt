/*
 * Splits the issue list between a fixed first-issue view and a RecyclerView, and passes the list
 * bookkeeping to an IssueAdapter. Progress, download state and cover updates go through that
 * IssueAdapter, which gets its holders from getHolder. getHolder returns the first holder when the
 * id matches firstIssue, and otherwise the RecyclerView's holder at the position. The RecyclerView
 * count and binding come from the IssueAdapter, so they exclude the first issue whenever one is
 * set.
 */
package ru.syneren.newsstand.view.adapter.issues

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import ru.syneren.data.entity.issue.IssueCoverModel
import ru.syneren.data.entity.issue.IssueModel
import ru.syneren.download.IssueDownloadState
import ru.syneren.newsstand.R
import ru.syneren.newsstand.view.NewsstandMode
import ru.syneren.newsstand.view.adapter.issues.base.IssueAdapter
import ru.syneren.newsstand.view.adapter.issues.cover.CoverDisplayInfo
import ru.syneren.newsstand.view.adapter.issues.holder.ArchiveIssueHolder
import ru.syneren.newsstand.view.adapter.issues.holder.FirstIssueHolder
import ru.syneren.newsstand.view.adapter.issues.holder.IssueItemBridge
import ru.syneren.newsstand.view.adapter.issues.holder.IssueItemCallback
import ru.syneren.newsstand.view.adapter.issues.holder.base.BaseIssueHolder
import ru.syneren.newsstand.view.view.issue.FirstIssueView

/**
 * Backs the archive grid. In REGULAR mode the first issue goes into the big FirstIssueView above
 * the grid and the rest into the grid; in other modes every issue is in the grid.
 */
class RegularAdapter(firstIssueView: FirstIssueView,
                     private val context: Context,
                     private val issueItemCallback: IssueItemCallback,
                     private val issueItemBridge: IssueItemBridge)
    : RecyclerView.Adapter<BaseIssueHolder>() {

    /**
     * Built once for the fixed view, and rebound on each setData in REGULAR mode.
     */
    private val firstHolder = FirstIssueHolder(firstIssueView, issueItemCallback, issueItemBridge)
    private var firstIssue: IssueModel? = null

    /**
     * The callback given to the IssueAdapter redraws this RecyclerView.
     */
    private val adapter = object : IssueAdapter<RecyclerView>({ notifyDataSetChanged() }) {
        // Holders for other issues come from the RecyclerView and are null when that row is not
        // laid out.
        override fun getHolder(adapterView: RecyclerView, position: Int, issueId: Int): BaseIssueHolder? =
                if (issueId == firstIssue?.issueId) firstHolder
                else adapterView.findViewHolderForAdapterPosition(position) as BaseIssueHolder?
    }

    fun setData(data: List<IssueModel>, mode: NewsstandMode) {
        // In REGULAR mode with ids [10, 11, 12], the first view shows 10 and the grid gets [11,
        // 12]. In DELETE mode the grid gets all three, and the first view keeps its last binding.
        // An empty REGULAR list leaves firstIssue null and the grid empty.
        firstIssue = if (mode == NewsstandMode.REGULAR) data.firstOrNull() else null
        firstIssue?.let { firstHolder.bindData(it, mode) }
        adapter.setData(if (firstIssue != null) data.drop(1) else data, mode)
    }

    override fun getItemCount() = adapter.getItemCount()

    /**
     * Every row uses the archive layout; viewType is not used.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseIssueHolder =
            ArchiveIssueHolder(LayoutInflater.from(context).inflate(R.layout.holder_view_archive, parent, false),
                    issueItemCallback, issueItemBridge)

    override fun onBindViewHolder(holder: BaseIssueHolder, position: Int) = adapter.onBindViewHolder(holder, position)

    fun onIssueProgressChange(issueId: Int, progressInPercents: Int, adapterView: RecyclerView) =
            adapter.onIssueProgressChange(issueId, progressInPercents, adapterView)

    fun onIssueDownloadStateChange(issueId: Int, downloadState: IssueDownloadState, adapterView: RecyclerView) =
            adapter.onIssueDownloadStateChange(issueId, downloadState, adapterView)

    fun onIssueCoverAvailable(issueId: Int, covers: Map<String, IssueCoverModel>, adapterView: RecyclerView) =
            adapter.onIssueCoverAvailable(issueId, covers, adapterView)

    fun getCoverDisplayInfo(issueId: Int, adapterView: RecyclerView): CoverDisplayInfo? =
            adapter.getCoverDisplayInfo(issueId, adapterView)
}
