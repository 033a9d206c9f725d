/*
 * Displays one issue from the item_view_first layout, with cover and progress-line sizes taken
 * from NewsstandBoundsManager for the current orientation. On window focus changes it resizes
 * ivCover and pbLine, then caps the description's line count. onUpdate triggers only the
 * line-count step.
 */
package ru.syneren.newsstand.view.view.issue

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import kotlinx.android.synthetic.main.item_view_first.view.*
import kotlin.math.abs

import ru.syneren.ktutils.isLand
import ru.syneren.newsstand.R
import ru.syneren.newsstand.view.view.issue.base.BaseIssueView
import ru.syneren.utils.screen.newsstand.NewsstandBoundsManager

class FirstIssueView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BaseIssueView(context, attrs) {

    init {
        inflate(context, R.layout.item_view_first, this)
    }

    private val mainThreadHandler = Handler(Looper.getMainLooper())

    /**
     * Lazy, so the value is read once. updateImageLayout reads the bounds again on each call, so
     * the view can differ from this value after an orientation change.
     */
    override val coverWidth: Int by lazy { NewsstandBoundsManager.getListImageW(context.isLand()) }

    override val coverHeight: Int by lazy { NewsstandBoundsManager.getListImageH(context.isLand()) }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        updateImageLayout()
        updateDescriptionLinesCount()
    }

    private fun updateImageLayout() {
        val w = NewsstandBoundsManager.getListImageW(context.isLand())
        val h = NewsstandBoundsManager.getListImageH(context.isLand())
        // The existing layoutParams object is changed in place, so requestLayout is needed to
        // apply the new size.
        ivCover.layoutParams.width = w
        ivCover.layoutParams.height = h
        ivCover.requestLayout()
        pbLine.layoutParams.width = w
        pbLine.requestLayout()
    }

    override fun onUpdate() {
        updateDescriptionLinesCount()
    }

    // Limits the description to as many lines as fit its laid-out height
    private fun updateDescriptionLinesCount() {
        // Runs 300 ms later on the main thread and uses whatever height tvDescription has at that
        // moment.
        mainThreadHandler.postDelayed({
            val textPaint = tvDescription.paint
            val fm = textPaint.fontMetrics
            // Example: top -20 and bottom 5 give 25 px per line. A height of 130 then gives 130 /
            // 25 = 5 lines, and the integer division drops the remainder.
            val fullHeight = abs(fm.top) + abs(fm.bottom)
            val lineCount = tvDescription.height / fullHeight.toInt()
            tvDescription.maxLines = lineCount
        }, 300)
    }
}
