/*
 * Starts an audio call to the number of the entry bound to the row's holder.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

import com.elvalio.itelmobiledialer.wrappres.CallLauncher;

final class CallNumberClickListener implements View.OnClickListener {
    final CallLogFragment.CallLogAdapter.CallLogViewHolder viewHolder;

    CallNumberClickListener(CallLogFragment.CallLogAdapter.CallLogViewHolder callLogViewHolder) {
        this.viewHolder = callLogViewHolder;
    }

    @Override
    public final void onClick(View view) {
        // The entry is read at click time, so the call goes to whichever row the holder shows at
        // that moment.
        CallLauncher.startAudioCall(this.viewHolder.entry.number);
    }
}
