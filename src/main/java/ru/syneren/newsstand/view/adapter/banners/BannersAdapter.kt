/*
 * Feeds banner models to a ViewPager, building a fresh view for a page when the pager asks for it
 * and removing it when the pager releases it.
 */
package ru.syneren.newsstand.view.adapter.banners

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import org.jetbrains.anko.onClick
import ru.syneren.data.entity.banner.UniversalBannerModel
import ru.syneren.newsstand.view.view.banner.BannerView

/**
 * One BannerView a page: the server's image by URL, or the app's own drawable; a tap hands the
 * banner to the callback.
 */
class BannersAdapter(private val context: Context,
                     private val bannerItemCallback: BannerItemCallback) : PagerAdapter() {

    private var data = emptyList<UniversalBannerModel>()

    /**
     * Replaces the whole list; notifyDataSetChanged together with POSITION_NONE makes the pager
     * rebuild every page.
     */
    fun setData(data: List<UniversalBannerModel>) {
        this.data = data
        notifyDataSetChanged()
    }

    override fun getCount() = data.size

    /**
     * instantiateItem returns the page view itself as the key, so the pager matches views to keys
     * by identity.
     */
    override fun isViewFromObject(view: View, item: Any) = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val banner = data[position]
        val view = BannerView(context)
        // When a banner has a URL it is used, and resId is ignored.
        if (banner.url != null) {
            Glide.with(context).load(banner.url).into(view.ivImage)
        } else {
            view.ivImage.setImageResource(banner.resId)
        }
        view.onClick { bannerItemCallback.onBannerClick(banner) }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }

    /**
     * Reporting every page as gone means no page from old data survives a setData.
     */
    override fun getItemPosition(item: Any) = POSITION_NONE
}
