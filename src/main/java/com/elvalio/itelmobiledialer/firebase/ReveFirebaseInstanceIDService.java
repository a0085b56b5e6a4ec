/*
 * Stores each refreshed Firebase token under "gcm_registration_id" in DialerPrefs and passes it to
 * sendRegistrationToServer, which only logs it.
 */
package com.elvalio.itelmobiledialer.firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.elvalio.itelmobiledialer.data.DialerPrefs;

public class ReveFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public final void onTokenRefresh() {
        super.onTokenRefresh();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        DialerPrefs.putString("gcm_registration_id", refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Writes the token to the log at error level; no network request is made here.
     */
    private void sendRegistrationToServer(String token) {
        Log.e("FCM_PUSH", "sendRegistrationToServer: " + token);
    }
}
