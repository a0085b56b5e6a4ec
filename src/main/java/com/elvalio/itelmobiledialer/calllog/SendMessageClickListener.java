/*
 * Shows the call details options dialog for this call's number, record id and native call id.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

import com.elvalio.itelmobiledialer.util.DialogHelper;

final class SendMessageClickListener implements View.OnClickListener {
    final CallHistoryDetailsActivity activity;

    SendMessageClickListener(CallHistoryDetailsActivity callHistoryDetailsActivity) {
        this.activity = callHistoryDetailsActivity;
    }

    @Override
    public final void onClick(View view) {
        // Both ids are turned into strings by concatenating them with an empty string.
        new DialogHelper(this.activity).showCallDetailsOptions(this.activity.number, this.activity.recordId+"", this.activity.nativeCallId+"");

    }
}
