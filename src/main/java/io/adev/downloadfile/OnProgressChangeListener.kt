/*
 * Receives progress updates, each carrying a delta and a progress value.
 */
package io.adev.downloadfile

interface OnProgressChangeListener {
    fun onProgressChange(delta: Long, progress: Long)
}
