/*
 * Dialog button handler that gives selectedNumbers to sendSMS, where InviteSmsSelectedSendListener
 * calls sendSMSSelected instead, and then finishes the activity.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class InviteSmsSendAllListener implements DialogInterface.OnClickListener {

    final InviteFriendsActivity activity;

    InviteSmsSendAllListener(InviteFriendsActivity a) {
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.sendSMS(activity.selectedNumbers);
        activity.finish();
    }

}
