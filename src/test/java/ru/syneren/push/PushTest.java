/*
 * Drives MyGcmListenerService and RegistrationIntentService directly through Robolectric and reads
 * the results from the shadow NotificationManager and from SavedInfo. The message test sends
 * title, text and id_issue as strings in a Bundle. It then checks the notification's texts and the
 * NewsstandActivity intent the notification opens. The registration test calls onHandleIntent
 * synchronously, then polls SavedInfo while idling the main looper, because the device id is
 * stored later.
 */
package ru.syneren.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.syneren.data.source.ContentServerRule;
import ru.syneren.newsstand.view.activity.NewsstandActivity;
import ru.syneren.utils.storage.FN;
import ru.syneren.utils.storage.SavedInfo;

/** Push: a message becomes a notification; registration stores the server's device id. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public final ContentServerRule server = new ContentServerRule();

    @Test
    public void aMessagePostsItsNotification() {
        Bundle data = new Bundle();
        data.putString("title", "New issue");
        data.putString("text", "The May issue is out");
        // id_issue travels as a string, and the opening intent is expected to carry it as int 42
        // under issue_id_key.
        data.putString("id_issue", "42");
        Robolectric.setupService(MyGcmListenerService.class).onMessageReceived("/topics/global", data);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("New issue", shadowOf(notification).getContentTitle().toString());
        assertEquals("The May issue is out", shadowOf(notification).getContentText().toString());
        // getSavedIntent returns the intent the PendingIntent would start.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NewsstandActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(42, open.getIntExtra("issue_id_key", -1));

        // a message to a new instance of the service keeps the earlier notification
        Robolectric.setupService(MyGcmListenerService.class).onMessageReceived("/topics/global", data);
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void registrationStoresTheDeviceIdTheServerGave() throws Exception {
        RegistrationIntentService service = Robolectric.setupService(RegistrationIntentService.class);
        service.onHandleIntent(new Intent(service, RegistrationIntentService.class));
        // The push token is already stored when onHandleIntent returns; only the device id arrives
        // later.
        assertNotNull(SavedInfo.get(FN.PUSH_TOKEN));

        long end = System.currentTimeMillis() + 10000;
        while (SavedInfo.get(FN.DEVICE_ID) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        String deviceId = SavedInfo.get(FN.DEVICE_ID);
        assertNotNull("no device id stored", deviceId);
        // The device id is stored as a string. parseInt throws on non-numeric text, which fails
        // the test, and the value must also be positive.
        assertTrue(Integer.parseInt(deviceId) > 0);
    }
}
