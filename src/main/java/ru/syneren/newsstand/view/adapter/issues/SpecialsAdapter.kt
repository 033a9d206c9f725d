/*
 * Shows a list of issues as special-issue cells in a horizontal list view, handing storage and
 * binding to an inner IssueAdapter. getView inflates or reuses a cell whose tag holds its holder,
 * and the inner adapter binds it by position. Download progress, state and cover events arrive
 * with the list view and are matched to an issue's position, which the inner getHolder turns into
 * a visible cell's holder or a newly built one.
 */
package ru.syneren.newsstand.view.adapter.issues

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import it.sephiroth.android.library.widget.HListView
import ru.syneren.data.entity.issue.IssueCoverModel
import ru.syneren.data.entity.issue.IssueModel
import ru.syneren.download.IssueDownloadState
import ru.syneren.newsstand.R
import ru.syneren.newsstand.view.NewsstandMode
import ru.syneren.newsstand.view.adapter.issues.base.IssueAdapter
import ru.syneren.newsstand.view.adapter.issues.cover.CoverDisplayInfo
import ru.syneren.newsstand.view.adapter.issues.holder.IssueItemBridge
import ru.syneren.newsstand.view.adapter.issues.holder.IssueItemCallback
import ru.syneren.newsstand.view.adapter.issues.holder.SpecialIssueHolder
import ru.syneren.newsstand.view.adapter.issues.holder.base.BaseIssueHolder

class SpecialsAdapter(private val context: Context,
                      private val issueItemCallback: IssueItemCallback,
                      private val issueItemBridge: IssueItemBridge)
    : BaseAdapter() {

    /**
     * The callback lets the inner adapter's setData refresh this list after it replaces the data.
     */
    private val adapter = object : IssueAdapter<HListView>({ notifyDataSetChanged() }) {
        override fun getHolder(adapterView: HListView, position: Int, issueId: Int): BaseIssueHolder? {
            // A position of -1 means the issue id is not in the data, so no holder is returned and
            // the event is dropped.
            if (position >= 0) {
                val firstListItemPosition = adapterView.firstVisiblePosition
                // Visible rows run from first to first plus childCount minus one; for example,
                // first 3 with 4 children covers positions 3 to 6.
                val lastListItemPosition = firstListItemPosition + adapterView.childCount - 1

                // Off-screen items get a freshly built view so their holder can still be reached
                val view =
                        if (position < firstListItemPosition || position > lastListItemPosition) {
                            adapterView.adapter.getView(position, null, adapterView)
                        } else {
                            // Children are indexed from the first visible row, so position 5 with
                            // first 3 is child 2.
                            adapterView.getChildAt(position - firstListItemPosition)
                        }
                // The holder is read from the tag that getView sets on each new cell.
                return view.tag as BaseIssueHolder?
            } else {
                return null
            }
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A reused view already carries its holder in its tag, and a new one stores it there
        // before use.
        val vi = convertView ?: onCreateViewHolder(parent, 0).run {
            itemView.tag = this
            itemView
        }
        // Every call rebinds, so a reused cell shows the data at its new position.
        adapter.onBindViewHolder(vi.tag as BaseIssueHolder, position)
        return vi
    }


    private fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseIssueHolder {
        val itemView = View.inflate(context, R.layout.holder_view_special, null)
        return SpecialIssueHolder(itemView, issueItemCallback, issueItemBridge)
    }

    /**
     * Items are reached only by position, and every item reports the same id.
     */
    override fun getItem(position: Int) = null

    override fun getItemId(position: Int) = 0L

    override fun getCount() = adapter.getItemCount()

    fun setData(data: List<IssueModel>) {
        // This list always binds in regular mode.
        adapter.setData(data, NewsstandMode.REGULAR)
    }

    fun onIssueProgressChange(issueId: Int, progressInPercents: Int, adapterView: HListView) {
        adapter.onIssueProgressChange(issueId, progressInPercents, adapterView)
    }

    fun onIssueDownloadStateChange(issueId: Int, downloadState: IssueDownloadState, adapterView: HListView) {
        adapter.onIssueDownloadStateChange(issueId, downloadState, adapterView)
    }

    fun onIssueCoverAvailable(issueId: Int, covers: Map<String, IssueCoverModel>, adapterView: HListView) {
        adapter.onIssueCoverAvailable(issueId, covers, adapterView)
    }
    fun getCoverDisplayInfo(issueId: Int, adapterView: HListView): CoverDisplayInfo? {
        return adapter.getCoverDisplayInfo(issueId, adapterView)
    }
}
