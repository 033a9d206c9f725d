/*
 * Writes a dump file on a background thread, then posts a share chooser for it to the main thread.
 * The executor and handler live at file level and are shared by every call, so overlapping
 * requests run one after another.
 */
package ru.syneren.newsstand.view.debug

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import ru.syneren.data.source.cloud.utils.debug.writeDumpFile

private val executor: ExecutorService = Executors.newSingleThreadExecutor()
private val mainThreadHandler: Handler = Handler(Looper.getMainLooper())

fun sharePostmanDump(activity: Activity) {
    executor.execute {
        val dumpFile = writeDumpFile()
        val intentShareFile = Intent(Intent.ACTION_SEND)
            .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(dumpFile))
            .setType("text/plain")

        mainThreadHandler.post {
            activity.startActivity(Intent.createChooser(intentShareFile, "Send postman dump"))
        }
    }
}
