/*
 * Reports whether the context's current configuration has landscape orientation.
 */
package ru.syneren.ktutils

import android.content.Context
import android.content.res.Configuration

fun Context.isLand() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
