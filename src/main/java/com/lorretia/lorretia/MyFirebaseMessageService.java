/*
 * Receives Firebase Cloud Messaging messages. A message with a data payload becomes a local
 * notification whose tap opens MainActivity, carrying the "open_url" link as an extra. A
 * notification payload is only logged. Titles, texts and links come from the data keys "title",
 * "body" and "open_url", with defaults when a key is absent. onNewToken logs each refreshed
 * registration token and passes it to sendRegistrationToServer.
 */
package com.lorretia.lorretia;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessageService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // Only messages with data produce a visible notification from this code.
            showNotification( remoteMessage );
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        sendRegistrationToServer(token);
    }

    /**
     * Shows a notification built from the message data.
     */
    private void showNotification( RemoteMessage remoteMessage ) {
        String  nouveauLien;
        String  titre;
        String  message;

        nouveauLien         = remoteMessage.getData().get("open_url");
        // When the link key is missing, a default site link is used instead, so a tap still leads
        // MainActivity to call go.
        if( nouveauLien == null ) {
            nouveauLien     = "https://www.billetterie-ce.example";
        }

        titre   = remoteMessage.getData().get("title");
        if( titre == null )
            titre = "";

        message = remoteMessage.getData().get("body");
        if( message == null )
            message = "";

        Intent intent;
        // Only an explicitly empty "open_url" gives an intent without the extra. MainActivity then
        // opens without starting a token request.
        if( nouveauLien.length() != 0 ) {
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("open_url", nouveauLien);
        }else {
            intent = new Intent(this, MainActivity.class);
        }

        // CLEAR_TOP brings back an existing MainActivity and finishes the activities above it
        // rather than stacking a new copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A pending intent not yet used is updated with this message's link.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // Building the notification with this id needs the matching channel, which is created
        // below on Android 8 and later.
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId )
                        .setContentTitle( titre )
                        .setContentText( message )
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        // Android 5 and later get a separate small-icon drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.ic_stat_ic_notification_tr);
        } else  {
            notificationBuilder.setSmallIcon(R.drawable.ic_stat_ic_notification);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Because the id is always 0, each new notification replaces the previous one instead of
        // adding another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    private void sendRegistrationToServer(String token) {
    }
}
