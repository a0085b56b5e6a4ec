package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;
import com.elvalio.itelmobiledialer.testing.Servers;
import com.elvalio.pbxdialer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** About, opened from the profile, shows the version and opens its links as intents. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsVersionAndOpensStoreAndFacebookPage() throws Exception {
        try (Servers servers = Servers.start(app)) {
            ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
            profile.findViewById(R.id.rl_about).performClick();
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            assertEquals("Version 6.9.7", ((TextView) about.findViewById(R.id.dialer_version)).getText().toString());

            about.findViewById(R.id.btnRateUs).performClick();
            assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
            about.findViewById(R.id.btnFaceBook).performClick();
            assertEquals("https://www.facebook.com/100000000000000", shadowOf(app).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void facebookPageOpensInTheInstalledFacebookApp() {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = AboutActivity.facebookPackage;
        shadowOf(app.getPackageManager()).installPackage(facebook);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        about.findViewById(R.id.btnFaceBook).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("fb://page/100000000000000", opened.getDataString());
        assertEquals(AboutActivity.facebookPackage, opened.getPackage());
    }
}
