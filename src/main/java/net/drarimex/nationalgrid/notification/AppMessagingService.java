/*
 * On each push message, builds a PushNotification from the data keys "msgType", "msg", "title" and
 * "url", where absent keys give null. Stores it on App, replacing any one already held, then posts
 * a notification whose tap opens MainActivity, which can read it back from App.
 */
package net.drarimex.nationalgrid.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import net.drarimex.nationalgrid.App;
import net.drarimex.nationalgrid.R;
import net.drarimex.nationalgrid.activities.MainActivity;

/**
 * Turns an incoming push message into a PushNotification held by App, and shows a notification that opens MainActivity
 */
public class AppMessagingService extends FirebaseMessagingService {

    private static final String CHANNEL_ID = "nationalgrid";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        PushNotification notification = new PushNotification(data.get("msgType"), data.get("msg"), data.get("title"), data.get("url"));
        App.instance.setPushNotification(notification);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating the same ID again does not add a second
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with the same intent, so every notification reuses one PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // ID 0 for every message, so a new push replaces the previous notification instead of
        // stacking. FLASH messages show their text as content; any other type repeats the title.
        manager.notify(0, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_bell)
                .setContentTitle(notification.getTitle())
                .setContentText("FLASH".equals(notification.getMsgType()) ? notification.getMsg() : notification.getTitle())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build());
    }
}
