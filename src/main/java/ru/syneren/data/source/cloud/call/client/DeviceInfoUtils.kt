package ru.syneren.data.source.cloud.call.client

import android.os.Build

object DeviceInfoUtils {

    /** Maker, model and Android version, e.g. "Google Pixel 7, Android 14 (34)". */
    @JvmStatic
    fun getDeviceInfo(): String =
            "${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT})"
}
