/*
 * Abstract FrameLayout base for issue views. Subclasses supply the cover size and may override the
 * onUpdate and onActionClick hooks. imageTop and imageLeft turn the view's on-screen position into
 * image coordinates each time they are read.
 */
package ru.syneren.newsstand.view.view.issue.base

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import ru.syneren.newsstand.R
import ru.syneren.utils.Utils
import ru.syneren.utils.screen.ScreenUtils

abstract class BaseIssueView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    open fun onUpdate() {}

    open fun onActionClick() {}

    abstract val coverWidth: Int

    abstract val coverHeight: Int

    val imageTop: Int
        get() {
            val cords = intArrayOf(0, 0)
            this.getLocationOnScreen(cords)
            val actionBarH = Utils.getActionBarH(context)
            val dp = ScreenUtils.getDp(context)
            val elevation = (DEFAULT_ELEVATION * dp).toInt()
            val margin = (DEFAULT_MARGIN * dp).toInt()
            // Example with dp 2, screen y 500 and an action bar of 112: elevation is 10 and margin
            // is 24, so the result is 500 - 112 - 10 - 24 = 354.
            return cords[1] - actionBarH - elevation - margin
        }

    val imageLeft: Int
        get() {
            val cords = intArrayOf(0, 0)
            this.getLocationOnScreen(cords)
            // Example: a 16 px dimension gives an offset of 8, so a screen x of 40 yields 48.
            val offset = resources.getDimensionPixelSize(R.dimen.newsstand_item_image_offsets) / 2
            return cords[0] + offset
        }

    companion object {

        /**
         * Both constants are in dp and are multiplied by the screen density in imageTop.
         */
        private val DEFAULT_ELEVATION = 5F
        private val DEFAULT_MARGIN = 12F
    }
}
