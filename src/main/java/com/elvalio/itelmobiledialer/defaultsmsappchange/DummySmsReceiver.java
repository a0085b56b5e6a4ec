package com.elvalio.itelmobiledialer.defaultsmsappchange;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A dummy SMS receiver that does nothing.
 */
public class DummySmsReceiver extends BroadcastReceiver {
    /**
     * Every SMS broadcast is ignored, with no reading of the intent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Intentionally empty.
    }
}
