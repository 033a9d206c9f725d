/*
 * Reads a view's layout params as margin params, and fails unless they are that type.
 */
package ru.syneren.newsstand.utils

import android.view.View
import android.view.ViewGroup

fun View.getMarginLayoutParams() = layoutParams as ViewGroup.MarginLayoutParams
