// Stand-in for Firebase's FirebaseMessagingService (not served; a Google service): only the members this app calls.
// Nothing delivers push messages here; a subclass's callbacks run only when called directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
