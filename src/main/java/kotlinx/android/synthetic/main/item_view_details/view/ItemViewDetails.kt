/*
 * What the kotlinx.android.synthetic plugin would generate for res/layout/item_view_details.xml
 * (import kotlinx.android.synthetic.main.item_view_details.view.*): the views DetailsIssueView uses.
 */
package kotlinx.android.synthetic.main.item_view_details.view

import android.support.design.widget.AppBarLayout
import android.support.design.widget.CollapsingToolbarLayout
import android.support.v4.widget.NestedScrollView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import ru.syneren.newsstand.R

/**
 * Called on a View, each getter searches only that view and its descendants. The receiver must
 * therefore be the inflated item_view_details root or a view containing it, and a missing id
 * throws.
 */
val View.vgDetailsContainer: FrameLayout get() = findViewById<FrameLayout>(R.id.vgDetailsContainer)!!
val View.ablDetails: AppBarLayout get() = findViewById<AppBarLayout>(R.id.ablDetails)!!
val View.ctlDetailsCover: CollapsingToolbarLayout get() = findViewById<CollapsingToolbarLayout>(R.id.ctlDetailsCover)!!
/**
 * item_view_first and item_view_special declare ivCover too. A file importing more than one of
 * these packages must qualify or alias the name.
 */
val View.ivCover: ImageView get() = findViewById<ImageView>(R.id.ivCover)!!
val View.svDetailsContent: NestedScrollView get() = findViewById<NestedScrollView>(R.id.svDetailsContent)!!
val View.vShadow: View get() = findViewById<View>(R.id.vShadow)!!
val View.vgFooter: LinearLayout get() = findViewById<LinearLayout>(R.id.vgFooter)!!
