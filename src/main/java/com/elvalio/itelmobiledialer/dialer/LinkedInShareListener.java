/*
 * Auth handler for LinkedIn: after sign-in succeeds it builds a JSON share and posts it, with
 * LinkedInPostCallback reporting the result; a failed sign-in is only logged.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.util.Log;

import com.linkedin.platform.APIHelper;
import com.elvalio.pbxdialer.R;

final class LinkedInShareListener implements com.linkedin.platform.listeners.AuthListener {

    final InviteActivity activity;

    LinkedInShareListener(InviteActivity a) {
        activity = a;
    }

    @Override
    public void onAuthSuccess() {
        // The link is the store URL resource with this app's package name appended.
        final String url = activity.getString(R.string.play_store_url) + "com.elvalio.pbxdialer";
        final String imageUrl = activity.getString(R.string.facebook_image_url);
        // The JSON is built by joining strings and holds a comment, visibility open to anyone, and
        // a content block with title, invite description, link and image URL; resource text is
        // inserted as it is.
        String payload = "{\"comment\": "
                + "\"ChatLink\""

                + ",\"visibility\": { \"code\": \"anyone\" },"

                + "\"content\": { "
                + "\"title\": \"ChatLink for Android\","
                + "\"description\": \""
                + activity.getString(R.string.invite_emial_text)
                + "\","
                + "\"submitted-url\": \""
                + url
                + "\","
                + "\"submitted-image-url\": \""
                + imageUrl
                + "\"" + "}" + "}";
        Log.v("sampledev", "Payload:" + payload);
        APIHelper.getInstance(activity.getApplicationContext()).postRequest(activity, "https://api.linkedin.com/v1/people/~/shares/", payload, new LinkedInPostCallback(this));
    }

    @Override
    public void onAuthError(com.linkedin.platform.errors.LIAuthError error) {
        Log.d("Sampledev", error.toString());
    }

}
