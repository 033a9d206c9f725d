/*
 * Stand-in for Anko (org.jetbrains.anko, a Kotlin library for Android that no registry serves
 * here), with only what the newsstand calls: the View.onClick listener extension and the
 * matchParent / wrapContent layout sizes.
 */
package org.jetbrains.anko

import android.view.View
import android.view.ViewGroup

val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT

val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

/**
 * Makes [l] the view's click listener, replacing any earlier one (as View.setOnClickListener does).
 */
fun View.onClick(l: (v: View?) -> Unit) {
    setOnClickListener { v -> l(v) }
}
