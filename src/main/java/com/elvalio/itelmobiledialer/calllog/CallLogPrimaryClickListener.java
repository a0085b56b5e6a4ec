/*
 * Tapping this row control starts a video call through CallLauncher to the entry's raw number,
 * read from the holder at the moment of the tap.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

import com.elvalio.itelmobiledialer.wrappres.CallLauncher;

final class CallLogPrimaryClickListener implements View.OnClickListener {
    final CallLogFragment.CallLogAdapter.CallLogViewHolder holder;

    CallLogPrimaryClickListener(CallLogFragment.CallLogAdapter.CallLogViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        CallLauncher.startVideoCall(holder.entry.number);
    }
}
