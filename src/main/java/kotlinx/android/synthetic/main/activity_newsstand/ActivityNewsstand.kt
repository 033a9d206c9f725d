/*
 * What the kotlinx.android.synthetic plugin would generate for res/layout/activity_newsstand.xml
 * (import kotlinx.android.synthetic.main.activity_newsstand.*): the views NewsstandActivity uses,
 * typed as the layout declares them.
 */
package kotlinx.android.synthetic.main.activity_newsstand

import android.app.Activity
import android.support.design.widget.AppBarLayout
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import ru.syneren.newsstand.R
import ru.syneren.newsstand.view.view.CircularViewPager
import ru.syneren.newsstand.view.view.FixedHorizontalListView
import ru.syneren.newsstand.view.view.FixedRecyclerViewHeader
import ru.syneren.newsstand.view.view.PagerDotsIndicatorView
import ru.syneren.newsstand.view.view.issue.DetailsIssueView
import ru.syneren.newsstand.view.view.issue.FirstIssueView

/**
 * Each getter searches the activity's views again on every access and caches nothing. The !!
 * throws a NullPointerException when the current content has no view with that id, for example
 * before setContentView has run.
 */
val Activity.dlMain: DrawerLayout get() = findViewById<DrawerLayout>(R.id.dlMain)!!
val Activity.tbMain: Toolbar get() = findViewById<Toolbar>(R.id.tbMain)!!
val Activity.lvDrawer: ListView get() = findViewById<ListView>(R.id.lvDrawer)!!

/**
 * The type argument is a cast, not a check. If the layout declares another class for one of these
 * ids, the getter throws ClassCastException instead of returning the view.
 */
val Activity.abBanners: AppBarLayout get() = findViewById<AppBarLayout>(R.id.abBanners)!!
val Activity.vpBanners: CircularViewPager get() = findViewById<CircularViewPager>(R.id.vpBanners)!!
val Activity.diBanners: PagerDotsIndicatorView get() = findViewById<PagerDotsIndicatorView>(R.id.diBanners)!!

/**
 * These are lookups, not stored references, so code that touches one of them several times in a
 * row pays for a tree search each time. Reading it once into a local val avoids that.
 */
val Activity.rvArchive: RecyclerView get() = findViewById<RecyclerView>(R.id.rvArchive)!!
val Activity.hvArchive: FixedRecyclerViewHeader get() = findViewById<FixedRecyclerViewHeader>(R.id.hvArchive)!!
val Activity.iivFirst: FirstIssueView get() = findViewById<FirstIssueView>(R.id.iivFirst)!!
val Activity.vgSpecialsContainer: LinearLayout get() = findViewById<LinearLayout>(R.id.vgSpecialsContainer)!!
val Activity.tvSpecialsTitle: TextView get() = findViewById<TextView>(R.id.tvSpecialsTitle)!!
val Activity.hlvSpecials: FixedHorizontalListView get() = findViewById<FixedHorizontalListView>(R.id.hlvSpecials)!!

/**
 * The loading, empty and retry views are separate lookups. Switching between these states means
 * one access per view, each one able to throw if its id is absent.
 */
val Activity.vgLoading: LinearLayout get() = findViewById<LinearLayout>(R.id.vgLoading)!!
val Activity.vNothingToShow: TextView get() = findViewById<TextView>(R.id.vNothingToShow)!!
val Activity.vgReload: LinearLayout get() = findViewById<LinearLayout>(R.id.vgReload)!!
val Activity.tvRetryErrorDescription: TextView get() = findViewById<TextView>(R.id.tvRetryErrorDescription)!!
val Activity.tvReload: TextView get() = findViewById<TextView>(R.id.tvReload)!!

/**
 * Unlike spMagazines from action_bar_spinner, this getter is non-null: a layout without this id
 * makes it throw rather than return null.
 */
val Activity.iivDetails: DetailsIssueView get() = findViewById<DetailsIssueView>(R.id.iivDetails)!!
