/*
 * Runs an action after a view's next global layout, or at once if it already has a nonzero size; a
 * newer request replaces any pending one.
 */
package ru.syneren.ktutils

import android.view.View
import java.lang.ref.WeakReference
import java.util.WeakHashMap

private val sExistObservers = WeakHashMap<View, OnLayoutObserver>()

fun View.onNextLayout(action: () -> Unit) {

    if (sExistObservers.containsKey(this)) {
        sExistObservers[this]?.detach()
        sExistObservers.remove(this)
    }

    val observer = OnLayoutObserver(WeakReference(this), action)
    sExistObservers[this] = observer
}

fun View.onSizeAvailable(action: () -> Unit) {
    if (width != 0 && height != 0) {
        action()
        return
    }
    onNextLayout(action)

}
