package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the chat contact picker when the dialer asks its call-time pickers to finish
 * ("CALL_PROGRESSING_PAGE_FINISH_INTENT"); the picker shows no call duration, so the dialer's
 * duration updates are ignored.
 */
final class CallStatusReceiver extends BroadcastReceiver {
    final SingleChatContactPickerActivity activity;

    CallStatusReceiver(SingleChatContactPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("CALL_PROGRESSING_PAGE_FINISH_INTENT".equals(intent.getAction())) {
            activity.finish();
        }
    }
}
