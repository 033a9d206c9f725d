/*
 * Builds a frame sized to the banner image dimensions for the current orientation, holding one
 * center-cropped ImageView of the same size.
 */
package ru.syneren.newsstand.view.view.banner

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import ru.syneren.ktutils.isLand
import ru.syneren.utils.screen.newsstand.NewsstandBoundsManager

class BannerView(context: Context) : FrameLayout(context){
    /**
     * Both sizes are read once at construction, so a rotation needs a new view to get the other
     * orientation's size.
     */
    val imageWidth = NewsstandBoundsManager.getBannerImageW(context.isLand())
    val imageHeight = NewsstandBoundsManager.getBannerImageH(context.isLand())

    val ivImage = ImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER_CROP
        layoutParams = ViewGroup.LayoutParams(imageWidth, imageHeight)
    }

    init {
        layoutParams = ViewGroup.LayoutParams(imageWidth, imageHeight)
        addView(ivImage)
    }
}
