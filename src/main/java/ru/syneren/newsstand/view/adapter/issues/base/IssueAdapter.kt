/*
 * Holds the issue list and display mode, binds holders by position, and sends each issue's
 * download progress, state and cover events to the holder that a subclass finds for that issue's
 * position. setData replaces both fields and then calls the supplied refresh callback.
 */
package ru.syneren.newsstand.view.adapter.issues.base

import android.view.View
import android.widget.ImageView
import ru.syneren.data.entity.issue.IssueCoverModel
import ru.syneren.data.entity.issue.IssueModel
import ru.syneren.download.IssueDownloadState
import ru.syneren.newsstand.R
import ru.syneren.newsstand.view.NewsstandMode
import ru.syneren.newsstand.view.adapter.issues.cover.CoverDisplayInfo
import ru.syneren.newsstand.view.adapter.issues.holder.base.BaseIssueHolder

abstract class IssueAdapter<V : View>(private val notifyDataSetChanged: () -> Unit) {

    private var data = emptyList<IssueModel>()
    private var mode = NewsstandMode.REGULAR

    fun setData(data: List<IssueModel>, mode: NewsstandMode) {
        this.mode = mode
        this.data = data
        // The refresh runs after both fields are set, so rebinding sees the new list and mode.
        this.notifyDataSetChanged()
    }

    fun getItemCount() = data.size

    fun onBindViewHolder(holder: BaseIssueHolder, position: Int) {
        // Position must be below getItemCount, or the list lookup throws.
        val info = data[position]
        holder.bindData(info, mode)
    }

    /**
     * Position is -1 when the issue is not in the data.
     */
    abstract protected fun getHolder(adapterView: V, position: Int, issueId: Int): BaseIssueHolder?

    private fun getPositionOf(issueId: Int): Int {
        // Duplicated ids give the first match, and a missing id gives -1.
        return data.indexOfFirst { it.issueId == issueId }
    }

    fun onIssueProgressChange(issueId: Int, progressInPercents: Int, adapterView: V) {
        // When no holder is found, the update is dropped without error.
        getHolder(adapterView, getPositionOf(issueId), issueId)?.apply {
            bindProgress(progressInPercents)
        }
    }

    fun onIssueDownloadStateChange(issueId: Int, downloadState: IssueDownloadState, adapterView: V) {
        getHolder(adapterView, getPositionOf(issueId), issueId)?.apply {
            bindState(downloadState)
        }
    }

    fun onIssueCoverAvailable(issueId: Int, covers: Map<String, IssueCoverModel>, adapterView: V) {
        getHolder(adapterView, getPositionOf(issueId), issueId)?.apply {
            bindCover(covers)
        }
    }

    fun getCoverDisplayInfo(issueId: Int, adapterView: V): CoverDisplayInfo?  {
        getHolder(adapterView, getPositionOf(issueId), issueId)?.apply {
           // The return inside apply leaves the whole function, so null results only when no
           // holder is found or the holder has no issue view.
           return this.issueView?.let {
                CoverDisplayInfo(it.coverWidth,
                        it.coverHeight,
                        it.imageLeft,
                        it.imageTop,
                        (it.findViewById<View>(R.id.ivCover) as ImageView).drawable)
            }
        }
        return null
    }
}
