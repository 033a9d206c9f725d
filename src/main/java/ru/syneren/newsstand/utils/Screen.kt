/*
 * Holds the screen density factor, read once from the application context.
 */
package ru.syneren.newsstand.utils

import ru.syneren.utils.NapApplication
import ru.syneren.utils.screen.ScreenUtils

val dp: Float = ScreenUtils.getDp(NapApplication.appContext)
