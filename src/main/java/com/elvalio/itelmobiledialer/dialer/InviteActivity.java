/*
 * Offers invite channels from one screen. onClick picks an action by view id: going back, starting
 * the Facebook or SMS picker activities, showing a Twitter composer built in onCreate, opening an
 * email chooser, or starting a LinkedIn session on API 19 and later. onActivityResult forwards
 * every result to the LinkedIn session manager.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.pbxdialer.R;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.MalformedURLException;
import java.net.URL;

public class InviteActivity extends BaseActivity implements View.OnClickListener {

    TweetComposer.Builder tweetComposer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_invite);

        ((ImageButton) findViewById(R.id.ib_back)).setOnClickListener(this);

        try {
            // The URL object is built only as a check and then discarded. If it is malformed,
            // tweetComposer stays null, and a Twitter click shows the error toast.
            new URL(getString(R.string.play_store_url) + "com.elvalio.pbxdialer");
            tweetComposer = new TweetComposer.Builder(this)
                    .text(getString(R.string.invite_emial_text));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ib_back:
                super.onBackPressed();
                break;

            case R.id.ll_fb:
                startActivity(new Intent(this, FacebookSharingActivity.class));
                break;

            case R.id.ll_twitter:
                // tweetComposer is null only when the URL check in onCreate failed.
                if (tweetComposer!=null)
                    tweetComposer.show();
                else
                    Toast.makeText(getApplicationContext(), R.string.twitter_share_error, Toast.LENGTH_SHORT).show();

                break;

            case R.id.ll_email:
                // The mailto URI has an empty recipient, so the user fills it in. The chooser lets
                // them pick the mail app.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_email_subject));
                emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_emial_text));
                startActivity(Intent.createChooser(emailIntent, "Send email..."));
                break;

            case R.id.ll_linkedin:
                // LinkedIn sharing is started only from API 19. Older versions get a toast
                // instead.
                if (Build.VERSION.SDK_INT >= 19) {
                    com.linkedin.platform.LISessionManager.getInstance(getApplicationContext())
                            .init(InviteActivity.this,
                                    com.linkedin.platform.utils.Scope.build(com.linkedin.platform.utils.Scope.R_BASICPROFILE, com.linkedin.platform.utils.Scope.W_SHARE),
                                    new LinkedInShareListener(this));

                } else {
                    Toast.makeText(getApplicationContext(), R.string.linkedin_share_not_supported, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.ll_sms:
                startActivity(new Intent(this, InviteSMSContactPickerActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        // Every result is passed to the LinkedIn session manager, whatever the request code.
        com.linkedin.platform.LISessionManager.getInstance(getApplicationContext())
                .onActivityResult(requestCode, responseCode, data);
    }
}
