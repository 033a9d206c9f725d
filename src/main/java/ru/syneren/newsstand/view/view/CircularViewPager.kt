package ru.syneren.newsstand.view.view

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet

/**
 * A ViewPager whose pages wrap around: moving past the last page comes back to the first.
 */
class CircularViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    override fun setCurrentItem(item: Int) = super.setCurrentItem(wrap(item))

    override fun setCurrentItem(item: Int, smoothScroll: Boolean) = super.setCurrentItem(wrap(item), smoothScroll)

    private fun wrap(item: Int): Int {
        val count = adapter?.count ?: 0
        // The added count keeps negative indexes in range. With 4 pages, 5 becomes 1 and -1
        // becomes 3; with no pages the result is always 0.
        return if (count == 0) 0 else (item % count + count) % count
    }
}
