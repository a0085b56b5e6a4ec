package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;
import com.elvalio.itelmobiledialer.testing.Servers;
import com.elvalio.pbxdialer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Configuration tab's payment row opens the card payment page in the in-app web view,
 * links stay inside it, and back leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void paymentPageOpensInTheWebViewAndBackLeavesIt() throws Exception {
        try (Servers servers = Servers.start(app)) {
            ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
            profile.findViewById(R.id.bubbletone_balance_container).performClick();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());

            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, opened).setup().get();
            WebView web = page.findViewById(R.id.webview);
            assertEquals("https://www.payments.example/pay/visa-mastercard", shadowOf(web).getLastLoadedUrl());
            assertEquals(profile.getString(R.string.payment), ((TextView) page.findViewById(R.id.header)).getText().toString());
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.payments.example/pay/card"));
            assertEquals("https://www.payments.example/pay/card", shadowOf(web).getLastLoadedUrl());

            page.findViewById(R.id.button_back).performClick();
            assertTrue(page.isFinishing());
        }
    }
}
