/*
 * Opens an email chooser addressed to the app's contact address, with the app name as subject. The
 * body starts with two blank lines, then gives the app id, version and device info. If no app can
 * take it, a short toast appears instead.
 */
package ru.syneren.newsstand.view.contact_us

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import ru.syneren.appinfo.AppInfo
import ru.syneren.data.source.cloud.call.client.DeviceInfoUtils
import ru.syneren.newsstand.BuildConfig
import ru.syneren.newsstand.R

fun contactUs(context: Context) {
    val intent = Intent(Intent.ACTION_SENDTO)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, AppInfo.appName)

    // The version text follows the installed build.
    val appInfo = "app: ${AppInfo.appId}, ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})\n"
    val deviceInfo = "device: ${DeviceInfoUtils.getDeviceInfo()}"

    intent.putExtra(Intent.EXTRA_TEXT, "\n\n$appInfo$deviceInfo")
        .setData(Uri.parse("mailto:${AppInfo.contactUsEmail}"))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    try {
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.contact_us)))
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(context, context.getString(R.string.messengers_not_installed), Toast.LENGTH_SHORT).show()
    }
}
