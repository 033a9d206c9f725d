/*
 * Writes the current request collection to a fixed file in the public Downloads directory,
 * replacing any earlier copy.
 */
package ru.syneren.data.source.cloud.utils.debug

import android.os.Environment
import java.io.File
import ru.syneren.appinfo.AppInfo
import ru.syneren.utils.storage.FN
import ru.syneren.utils.storage.SavedInfo

/**
 * Built once, when this file's top-level values initialise, so the name stays fixed for the
 * process.
 */
private val fileName: String = AppInfo.appName + "_" + SavedInfo.get(FN.DEVICE_ID) + ".postman_collection"
private val postmanDumpFile = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName)

fun writeDumpFile(): File {
    val dump = formatPostmanCollection()
    with(postmanDumpFile) {
        if (this.exists()) this.delete()
        this.createNewFile()
        this.writeText(dump)
    }
    return postmanDumpFile
}
