package com.elvalio.itelmobiledialer.dialer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.pbxdialer.R;
import com.facebook.AccessToken;

/**
 * The Facebook option of the invite screen. The Facebook SDK is not part of this build, so the
 * invite goes out through the system share sheet (ACTION_SEND chooser, where the Facebook app is
 * one of the targets), and "log in" opens the Facebook site.
 */
public class FacebookSharingActivity extends BaseActivity {
    /** The signed-in user's token, kept by the login callback. */
    static AccessToken accessToken;
    /** What to do once logged in: 1 posts the invite, 2 logs in again; other values nothing. */
    static int pendingAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_facebook_sharing);

        findViewById(R.id.back_button).setOnClickListener(v -> finish());
        findViewById(R.id.btn_login).setOnClickListener(new FacebookLoginClickListener(this));
        findViewById(R.id.btn_share_link).setOnClickListener(new FacebookShareClickListener(this));
        findViewById(R.id.btn_post).setOnClickListener(new FacebookPostClickListener(this));
    }

    private String appLink() {
        return getString(R.string.play_store_url) + "com.elvalio.pbxdialer";
    }

    final void onClickLogin() {
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.facebook_site_url))));
    }

    /** Shares the app's store link alone. */
    final void shareLink() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, appLink());
        open(Intent.createChooser(intent, getString(R.string.share_via)));
    }

    /** Shares the invite text with the store link, as a post. */
    final void postContent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_email_subject));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_emial_text) + "\n" + appLink());
        open(Intent.createChooser(intent, getString(R.string.share_via)));
    }

    /** Tells the user how a login or post ended. */
    final void showResult(String result) {
        Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
    }

    private void open(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), R.string.no_app_to_share, Toast.LENGTH_SHORT).show();
        }
    }
}
