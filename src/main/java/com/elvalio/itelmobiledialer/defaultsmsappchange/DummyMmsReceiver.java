package com.elvalio.itelmobiledialer.defaultsmsappchange;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A dummy MMS receiver that does nothing.
 */
public class DummyMmsReceiver extends BroadcastReceiver {
    /**
     * Every broadcast is dropped without reading the intent or its extras.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Intentionally empty.
    }
}
