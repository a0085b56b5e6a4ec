/*
 * Cancel handler with an empty body, so a cancel runs no app code and, unlike
 * InviteDialogCancelListener, makes no removeDialog call.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class InviteDialogCancelNoOpListener implements DialogInterface.OnCancelListener {

    final InviteFriendsActivity activity;

    InviteDialogCancelNoOpListener(InviteFriendsActivity a) {
        activity = a;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

}
