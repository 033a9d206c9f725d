/*
 * Declares a cancellable download that writes an input stream into a file while reporting progress
 * to a listener.
 */
package io.adev.downloadfile

import java.io.File
import java.io.IOException
import java.io.InputStream

interface FileDownloader {
    @Throws(IOException::class)
    fun download(file: File, totalSize: Long, inputStream: InputStream, onProgressChangeListener: OnProgressChangeListener)

    fun cancel()
}
