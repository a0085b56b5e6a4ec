/*
 * Sets up process-wide services once, when the application is created. It stores the context,
 * configures Twitter and Crashlytics, and initializes the session, preferences, broadcasters,
 * database and test units. It then registers lifecycle tracking, sets up Tenor, stickers and
 * bundled emoji, and starts a background thread that measures the clock offset against network
 * time. When a saved username and password exist, the user's details are attached to crash
 * reports.
 */
package com.elvalio.itelmobiledialer.util;

import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.elvalio.itelmobiledialer.data.DialerPrefs;
import com.elvalio.itelmobiledialer.data.UserSession;
import com.elvalio.itelmobiledialer.ims.cleaner.LocalBroadcaster;
import com.elvalio.itelmobiledialer.ims.sticker.StickerManager;
import com.elvalio.itelmobiledialer.ims.tenor.TenorApi;
import com.elvalio.itelmobiledialer.testunit.TestUnits;
import com.elvalio.itelmobiledialer.wrappres.IntentUtil;
import com.elvalio.itelmobiledialer.xdatabase.DatabaseManager;
import com.elvalio.pbxdialer.R;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import io.fabric.sdk.android.Fabric;

public class BaseApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.getInstance().setContext(this);

        TwitterAuthConfig authConfig = new TwitterAuthConfig(getString(R.string.twitter_consumer_key),
                getString(R.string.twitter_consumer_secret));
        TwitterConfig config = new TwitterConfig.Builder(this)
                .twitterAuthConfig(authConfig)
                .build();
        Twitter.initialize(config);

        // Initialize Fabric with Crashlytics.
        Fabric.with(this, new Crashlytics());

        ToastUtil.with(this).tag("robinLog").level(ToastUtil.LogLevel.INFO).apply();

        UserSession.init(this);
        DialerPrefs.init(this);
        IntentUtil.initialize(this);
        SignalBroadcaster.init(this);
        LocalBroadcaster.init(this);
        ResourceHelper.init(this);
        DatabaseManager.initialize(this);
        TestUnits.prepare();
        TestUnits.configure();
        TestUnits.start();

        ActivityLifecycleTracker.register(this);
        TenorApi.setApiKey("YOUR_TENOR_API_KEY"); // Tenor API key
        StickerManager.getInstance().setAppId("YOUR_APP_ID").enableCaching().enableLogging().setGreeting("hello").start();
        androidx.emoji.text.EmojiCompat.init(new androidx.emoji.bundled.BundledEmojiCompatConfig(this));
        DialerBroadcaster.init(this);

        // Runs on its own thread because it waits on the network; its result may reach UserSession
        // after onCreate has returned.
        new Thread(this::syncNetworkTime).start();

        // UserSession.init already ran above; this only initializes again if the session still
        // reports itself uninitialized.
        if (!UserSession.isInitialized()) {
            UserSession.init(this);
        }

        // Both credentials must be non-empty; the username serves as both name and identifier, and
        // underscoreToAtSign turns it into the email field.
        if ((UserSession.getUsername().length() > 0) && (UserSession.getPassword().length() > 0)) {
            Crashlytics.setUserName(UserSession.getUsername());
            Crashlytics.setUserIdentifier(UserSession.getUsername());
            Crashlytics.setUserEmail(DialerUtils.underscoreToAtSign(UserSession.getUsername()));
            Crashlytics.setString("FULL_NAME", UserSession.getFullName());
        }
    }

    /**
     * Does nothing without a network connection.
     */
    private void syncNetworkTime() {
        if (DialerUtils.isNetworkConnected(this)) {
            long timeAdj = DialerUtils.getNtpOffset();

            // An offset of 0 leaves any stored adjustment as it is, so a zero result never
            // overwrites an earlier value.
            if (timeAdj != 0) {
                UserSession.setTimeAdjustment(timeAdj);
                FileLogger.error("SntpClient", "Time difference: " + UserSession.getTimeAdjustment());
            }
        }
    }
}
