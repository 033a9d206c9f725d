/*
 * What the kotlinx.android.synthetic plugin would generate for res/layout/item_view_first.xml
 * (import kotlinx.android.synthetic.main.item_view_first.view.*): the views FirstIssueView uses.
 */
package kotlinx.android.synthetic.main.item_view_first.view

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import ru.syneren.newsstand.R

/**
 * Several synthetic packages declare an ivCover for the same id. The import decides which one
 * applies; all search the receiver view's subtree.
 */
val View.ivCover: ImageView get() = findViewById<ImageView>(R.id.ivCover)!!
val View.pbLine: ProgressBar get() = findViewById<ProgressBar>(R.id.pbLine)!!
val View.tvDescription: TextView get() = findViewById<TextView>(R.id.tvDescription)!!
