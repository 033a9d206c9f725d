/*
 * Wraps every digit, comma, period and hyphen of a string in bold tags on a background thread,
 * parses the result as HTML and hands it back on the main thread.
 */
package ru.syneren.newsstand.utils

import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.Spanned
import java.util.concurrent.Executors
import java.util.regex.Pattern

private val styleExecutor = Executors.newSingleThreadExecutor()
private val mainThreadHandler = Handler(Looper.getMainLooper())
private val numbersAndSpecials by lazy {
    val l = mutableListOf<Char>()
    (0..9).forEach { l.add(it.toString().toCharArray()[0]) }
    l.add(',')
    l.add('.')
    l.add('-')
    return@lazy l
}

internal fun String.computeWithBoldNumbersAndSpecials(callback: (Spanned) -> Unit) {

    styleExecutor.execute {
        var html = this
        numbersAndSpecials.forEach {
            // Pattern.quote keeps '.' and '-' literal, so "1.5" becomes <b>1</b><b>.</b><b>5</b>.
            html = html.replace(Pattern.quote(it.toString()).toRegex(), "<b>$it</b>")
        }
        val spanned = Html.fromHtml(html)
        mainThreadHandler.post {
            callback(spanned)
        }
    }
}
