package ru.syneren.newsstand.view.view.issue

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import org.jetbrains.anko.matchParent
import ru.syneren.ktutils.isLand
import ru.syneren.newsstand.R
import ru.syneren.newsstand.view.view.issue.base.BaseIssueView
import ru.syneren.utils.screen.newsstand.NewsstandBoundsManager

class ArchiveIssueView(context: Context, attrs: AttributeSet? = null) : BaseIssueView(context, attrs) {
    /**
     * Lazy so the bounds are taken from context only when first needed.
     */
    override val coverWidth by lazy { NewsstandBoundsManager.getListImageW(context.isLand()) }
    override val coverHeight  by lazy {  NewsstandBoundsManager.getListImageH(context.isLand()) }

    /**
     * Inflating in init means children exist before onFinishInflate runs updateImageLayout; a view
     * built in code gets no onFinishInflate, so it is sized here as well.
     */
    init {
        inflate(context, R.layout.item_view_archive, this)
        updateImageLayout()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        updateImageLayout()
    }

    private fun updateImageLayout() {
        with(resources) {
            // Sum of the fixed vertical parts around the cover; itemH adds the line and bottom
            // margin.
            val imageAreaH = getDimensionPixelSize(R.dimen.archive_img_top_margin) + coverHeight +
                    getDimensionPixelSize(R.dimen.archive_title_h) +
                    getDimensionPixelSize(R.dimen.archive_but_top_margin) +
                    getDimensionPixelSize(R.dimen.archive_item_bottom_margin) +
                    getDimensionPixelSize(R.dimen.but_h)

            // The line's height is taken from its layout params, as it is not laid out yet.
            val itemH = findViewById<ProgressBar>(R.id.pbLine)!!.run { layoutParams.height }.let { lineH ->
                imageAreaH + lineH + getDimensionPixelSize(R.dimen.archive_but_bottom_margin)
            }

            findViewById<ImageView>(R.id.ivCover).run {
                layoutParams = FrameLayout.LayoutParams(coverWidth, coverHeight)
            }

            // Full width of the parent, fixed height of the computed item.
            layoutParams = FrameLayout.LayoutParams(matchParent, itemH)
        }
    }
}
