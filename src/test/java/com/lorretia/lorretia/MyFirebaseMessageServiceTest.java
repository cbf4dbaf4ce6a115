package com.lorretia.lorretia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessageServiceTest {

    Context context = RuntimeEnvironment.getApplication();
    NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Delivers the message to the service as the push host would; the notification it posts. */
    private Notification recevoir(Map<String, String> donnees) {
        Robolectric.setupService(MyFirebaseMessageService.class).onMessageReceived(new RemoteMessage(donnees, null));
        // The notification is looked for under id 0. The second message in a test therefore
        // replaces the first under that id.
        return shadowOf(notifications).getNotification(0);
    }

    private static Intent ouvre(Notification notification) {
        // The intent saved in the PendingIntent is the one a tap on the notification would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void unMessageDevientUneNotificationQuiOuvreSonLien() {
        Notification notification = recevoir(Map.of("title", "Nouveau spectacle", "body", "Places en vente",
                "open_url", "https://www.billetterie-ce.example/spectacle"));

        assertEquals("Nouveau spectacle", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Places en vente", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(context.getString(R.string.default_notification_channel_id), notification.getChannelId());
        assertEquals(MainActivity.class.getName(), ouvre(notification).getComponent().getClassName());
        assertEquals("https://www.billetterie-ce.example/spectacle", ouvre(notification).getStringExtra("open_url"));

        // A second message before the first is tapped: its notification opens its own link.
        assertEquals("https://www.billetterie-ce.example/concert",
                ouvre(recevoir(Map.of("open_url", "https://www.billetterie-ce.example/concert"))).getStringExtra("open_url"));
    }

    @Test
    public void sansLienLeLienParDefautEtSansDonneesRien() {
        // A message with a title but no open_url still gets a link: the site root.
        assertEquals("https://www.billetterie-ce.example",
                ouvre(recevoir(Map.of("title", "Info"))).getStringExtra("open_url"));

        // Clears the earlier notification, so the emptiness check counts only what the empty
        // message posts.
        notifications.cancelAll();
        recevoir(Collections.emptyMap());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
