/*
 * Displays a special issue from the item_view_special layout. Its cover is sized by
 * NewsstandBoundsManager's special-image bounds for the current orientation. The cover size is
 * applied both at construction and after XML inflation.
 */
package ru.syneren.newsstand.view.view.issue

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import kotlinx.android.synthetic.main.item_view_special.view.*

import ru.syneren.ktutils.isLand
import ru.syneren.newsstand.R
import ru.syneren.newsstand.view.view.issue.base.BaseIssueView
import ru.syneren.utils.screen.newsstand.NewsstandBoundsManager

class SpecialIssueView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BaseIssueView(context, attrs) {

    init {
        inflate(context, R.layout.item_view_special, this)
    }

    override val coverWidth: Int by lazy { NewsstandBoundsManager.getSpecialImageW(context.isLand()) }

    override val coverHeight: Int by lazy { NewsstandBoundsManager.getSpecialImageH(context.isLand()) }

    /**
     * A view built in code gets no onFinishInflate, so the cover is resized here as well.
     */
    init {
        updateImageLayout()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        updateImageLayout()
    }

    private fun updateImageLayout() {
        // This replaces the layout params with plain FrameLayout params, so any gravity or margins
        // set in XML are dropped.
        ivCover.layoutParams = FrameLayout.LayoutParams(coverWidth, coverHeight)
    }
}
