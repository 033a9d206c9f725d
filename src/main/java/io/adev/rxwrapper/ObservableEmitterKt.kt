/*
 * Reports an error to a live emitter, or logs its stack trace to logcat once the emitter is
 * disposed.
 */
package io.adev.rxwrapper

import android.util.Log
import io.reactivex.ObservableEmitter

fun ObservableEmitter<*>.safeOnError(e: Throwable) {
    if (!isDisposed) {
        onError(e)
    } else {
        Log.e("safeOnError", Log.getStackTraceString(e))
    }
}
