/*
 * What the kotlinx.android.synthetic plugin would generate for res/layout/item_view_special.xml
 * (import kotlinx.android.synthetic.main.item_view_special.view.*): the view SpecialIssueView uses.
 */
package kotlinx.android.synthetic.main.item_view_special.view

import android.view.View
import android.widget.ImageView
import ru.syneren.newsstand.R

/**
 * Searched only within the receiver view, not the whole activity.
 */
val View.ivCover: ImageView get() = findViewById<ImageView>(R.id.ivCover)!!
