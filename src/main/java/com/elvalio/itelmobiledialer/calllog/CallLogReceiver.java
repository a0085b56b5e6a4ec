/*
 * Redraws the fragment's call log rows when a signal broadcast carries a CONTACT_RELOADED extra
 * key, and ignores every other broadcast.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.util.SignalBroadcaster;

final class CallLogReceiver extends BroadcastReceiver {
    final CallLogFragment fragment;

    CallLogReceiver(CallLogFragment callLogFragment) {
        this.fragment = callLogFragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Only the presence of the key matters, not its value. The cursor is not reloaded.
        if (intent.getExtras() != null && intent.getExtras().containsKey(SignalBroadcaster.SignalType.CONTACT_RELOADED.toString())) {
            this.fragment.adapter.notifyDataSetChanged();
        }
    }
}
