package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's own phone numbers, one per active SIM where the SIM knows it. Without the
 * phone permissions the list is empty.
 */
public final class TelephonyInfo {
    private static TelephonyInfo instance;
    private final Context context;

    private TelephonyInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TelephonyInfo getInstance(Context context) {
        if (instance == null) {
            instance = new TelephonyInfo(context);
        }
        return instance;
    }

    public ArrayList<String> getPhoneNumbers() {
        ArrayList<String> numbers = new ArrayList<>();
        try {
            SubscriptionManager subscriptions = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            List<SubscriptionInfo> active = subscriptions != null ? subscriptions.getActiveSubscriptionInfoList() : null;
            if (active != null) {
                for (SubscriptionInfo info : active) {
                    if (!TextUtils.isEmpty(info.getNumber()) && !numbers.contains(info.getNumber())) {
                        numbers.add(info.getNumber());
                    }
                }
            }
            if (numbers.isEmpty()) {
                TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String line = telephony != null ? telephony.getLine1Number() : null;
                if (!TextUtils.isEmpty(line)) {
                    numbers.add(line);
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return numbers;
    }
}
