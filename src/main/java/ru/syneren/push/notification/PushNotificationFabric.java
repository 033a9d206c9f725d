/*
 * Turns a parsed push message into a notification whose tap opens the newsstand activity.
 */
package ru.syneren.push.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import ru.syneren.appinfo.AppInfo;
import ru.syneren.push.model.PushMessageModel;

/**
 * Builds the notification of a push message; a tap opens the newsstand (AppInfo.newsstandClass)
 * with the message's issue id as "issue_id_key" when it names one.
 */
public class PushNotificationFabric {

    public static Notification createPushNotification(PushMessageModel model, Context context) {
        Intent intent = new Intent(context, AppInfo.newsstandClass);
        // An issue id of 0 or less adds no extra, so the newsstand opens without one.
        if (model.issueId > 0) intent.putExtra("issue_id_key", model.issueId);
        // The request code is the issue id, so messages about different issues keep separate
        // pending intents. Two pushes for issue 42 share one intent, and FLAG_UPDATE_CURRENT
        // updates its extras.
        PendingIntent pIntent = PendingIntent.getActivity(context, model.issueId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // An empty title is replaced by the app name, and the big text style shows the full text
        // when expanded.
        return new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(model.title.isEmpty() ? AppInfo.appName : model.title)
                .setContentText(model.text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(model.text))
                .setContentIntent(pIntent)
                .setAutoCancel(true)
                .build();
    }
}
