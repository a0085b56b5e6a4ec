package com.elvalio.itelmobiledialer.dialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager;

/**
 * The phone's SIM for the console (a device is not rebuilt here): one active subscription with
 * the phone's own number, in the country of that number, and SMS managers, Robolectric's, that hand each text sent through any
 * subscription to the console's carrier (Robolectric's keep only each manager's last one).
 */
@Implements(SmsManager.class)
public class DeviceSim extends ShadowSmsManager {
    private static final int SUBSCRIPTION = 1;
    /** Number and text of each SMS sent and not yet carried. */
    static final Queue<String[]> sent = new ConcurrentLinkedQueue<>();

    @Implementation
    @Override
    protected void sendTextMessage(String to, String from, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
        super.sendTextMessage(to, from, text, sentIntent, deliveryIntent);
        sent.add(new String[] {to, text});
    }

    static void install(Context app, String number) throws NumberParseException {
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(ShadowSubscriptionManager.SubscriptionInfoBuilder
                .newBuilder().setId(SUBSCRIPTION).setSimSlotIndex(0).setDisplayName("SIM").setNumber(number).buildSubscriptionInfo());
        ShadowSubscriptionManager.setDefaultSmsSubscriptionId(SUBSCRIPTION);
        // the SIM and the network it is on report the country of its number (us for +1)
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        String country = util.getRegionCodeForCountryCode(util.parse(number, "ZZ").getCountryCode()).toLowerCase(Locale.ROOT);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso(country);
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso(country);
    }
}
