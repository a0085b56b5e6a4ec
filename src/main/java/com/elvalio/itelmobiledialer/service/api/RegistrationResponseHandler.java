package com.elvalio.itelmobiledialer.service.api;

import android.content.Context;
import android.util.Log;

/**
 * Hears the reply to the country number registration that LoginActivity sends once after login:
 * "status=0" when the number was registered, another status when not. The reply is logged.
 */
public class RegistrationResponseHandler {
    private final Context context;

    public RegistrationResponseHandler(Context context) {
        this.context = context;
    }

    public void onResponse(String reply) {
        Log.i("Registration", context.getPackageName() + " country number registration: " + reply);
    }
}
