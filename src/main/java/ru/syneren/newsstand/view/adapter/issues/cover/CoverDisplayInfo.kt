/*
 * Carries a cover's size, offset and image, as read from a shown issue cell.
 */
package ru.syneren.newsstand.view.adapter.issues.cover

import android.graphics.drawable.Drawable

data class CoverDisplayInfo(
        val width: Int,
        val height: Int,
        val left: Int,
        val top: Int,
        val drawable: Drawable?
)
