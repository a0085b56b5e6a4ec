package com.elvalio.itelmobiledialer.defaultsmsappchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The components Android looks for in a default SMS app resolve to the app's own
 * compose screen and SMS_DELIVER / WAP_PUSH_DELIVER receivers, guarded by the system's permissions.
 */
@RunWith(RobolectricTestRunner.class)
public class DummyComposeActivityTest {
    @Test
    public void defaultSmsAppComponentsResolve() {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        Intent compose = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:8801700000002"));
        ResolveInfo activity = pm.resolveActivity(compose, 0);
        assertEquals(DummyComposeActivity.class.getName(), activity.activityInfo.name);
        compose.setClassName(app, activity.activityInfo.name);
        assertNotNull(Robolectric.buildActivity(DummyComposeActivity.class, compose).setup().get().findViewById(android.R.id.content));

        List<ResolveInfo> sms = pm.queryBroadcastReceivers(new Intent("android.provider.Telephony.SMS_DELIVER").setPackage(app.getPackageName()), 0);
        assertEquals(DummySmsReceiver.class.getName(), sms.get(0).activityInfo.name);
        assertEquals("android.permission.BROADCAST_SMS", sms.get(0).activityInfo.permission);
        Intent wap = new Intent("android.provider.Telephony.WAP_PUSH_DELIVER").setPackage(app.getPackageName())
                .setType("application/vnd.wap.mms-message");
        List<ResolveInfo> mms = pm.queryBroadcastReceivers(wap, 0);
        assertEquals(DummyMmsReceiver.class.getName(), mms.get(0).activityInfo.name);
        assertEquals("android.permission.BROADCAST_WAP_PUSH", mms.get(0).activityInfo.permission);
    }
}
