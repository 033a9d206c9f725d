package ru.syneren.download

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Placeholder for the project's own DownloadService.kt while the download issue keeps that file
 * out of the build: the viewer's LinkProcessor needs DownloadContractImpl, whose intents name this
 * class. It downloads nothing. The build stages it only when the real file is not staged (pom.xml).
 */
internal class DownloadService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
