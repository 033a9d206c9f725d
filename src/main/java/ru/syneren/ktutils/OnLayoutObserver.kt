/*
 * Registers a global-layout listener when constructed; the listener runs the action once and then
 * removes itself.
 */
package ru.syneren.ktutils

import android.view.View
import android.view.ViewTreeObserver
import java.lang.ref.WeakReference

class OnLayoutObserver(private val mViewRef: WeakReference<View>, private val mOnLayout: () -> Unit) {

    private val mOnLayoutListener = ViewTreeObserver.OnGlobalLayoutListener { mOnLayout(); detach() }

    init {

        // If the view has already been collected, nothing is registered.
        val vto = mViewRef.get()?.viewTreeObserver
        vto?.addOnGlobalLayoutListener(mOnLayoutListener)
    }

    fun detach() {
        val vto = mViewRef.get()?.viewTreeObserver
        vto?.removeOnGlobalLayoutListener(mOnLayoutListener)
    }
}
