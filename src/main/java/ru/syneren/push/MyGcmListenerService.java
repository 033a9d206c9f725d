/*
 * Turns each incoming GCM message into a system notification. The message bundle is parsed into a
 * PushMessageModel, then the user's saved push setting is read, and only if pushes are on is a
 * notification built by PushNotificationFabric and posted under a fresh id.
 */
package ru.syneren.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

import java.util.concurrent.atomic.AtomicInteger;

import ru.syneren.push.model.PushMessageModel;
import ru.syneren.push.model.parse.PushModelParser;
import ru.syneren.push.notification.PushNotificationFabric;
import ru.syneren.utils.storage.FN;
import ru.syneren.utils.storage.SavedInfo;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";
    /**
     * Each notification gets a new id so later ones do not replace earlier ones; the counter is
     * shared by all service instances.
     */
    private static final AtomicInteger mId = new AtomicInteger(0);


    @Override
    public void onMessageReceived(String from, Bundle data) {
        PushMessageModel messageModel = PushModelParser.parsePushMessage(data);
        sendNotification(messageModel);
    }

    private void sendNotification(PushMessageModel model) {
        // Pushes stay on unless a saved value exists and Boolean.parseBoolean gives false for it,
        // e.g. "TRUE" keeps them on and "no" turns them off; a missing value or any error while
        // reading it keeps the default of true.
        boolean pushesEnabled = true;
        try {
            String pushesEnabled_string = SavedInfo.get(FN.PUSHES_ENABLED);
            if(pushesEnabled_string != null && !Boolean.parseBoolean(pushesEnabled_string))
                pushesEnabled = false;
            else
                pushesEnabled = true;
        } catch (Throwable ignored) {
        }

        if(pushesEnabled) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Notification notification = PushNotificationFabric.createPushNotification(model, this);
            notificationManager.notify(mId.getAndIncrement(), notification);
        }
    }
}
