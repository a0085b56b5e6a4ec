// Stand-in for FirebaseInstanceIdService, which firebase-iid dropped in 20.x: a plain service whose
// onTokenRefresh() the app overrides; no push token is ever refreshed here.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of a service told when the instance ID token changes.
 */
public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
