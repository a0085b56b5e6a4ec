/*
 * Result handler for a LinkedIn share post that logs the outcome and shows a short toast for
 * success or for error.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.util.Log;
import android.widget.Toast;

import com.linkedin.platform.errors.LIApiError;

final class LinkedInPostCallback implements com.linkedin.platform.listeners.ApiListener {

    final LinkedInShareListener shareListener;

    LinkedInPostCallback(LinkedInShareListener aShareListener) {
        shareListener = aShareListener;
    }

    @Override
    public void onApiSuccess() {
        Log.d("Sampledev", "successFul");
        // The toast uses the application context, reached through the activity of the share
        // listener.
        Toast.makeText(shareListener.activity.getApplicationContext(), "Post Successful.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onApiError(LIApiError error) {
        // The error's text goes only to the log, and the toast shows a fixed message.
        Log.d("Sampledev", error.toString());
        Toast.makeText(shareListener.activity.getApplicationContext(), "Post Error.", Toast.LENGTH_SHORT).show();
    }

}
