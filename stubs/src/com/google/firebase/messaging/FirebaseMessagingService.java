/*
 * Stand-in for Firebase Cloud Messaging's service (Firebase cannot be had here): the app's
 * service extends it and is handed each incoming RemoteMessage.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /**
     * Nothing can bind here, so no message ever reaches onMessageReceived, unlike Firebase's
     * service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
