/*
 * On cancel, removes the activity's managed dialog with id 102, so its state is dropped and the
 * next showing builds it again.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class InviteDialogCancelListener implements DialogInterface.OnCancelListener {

    final InviteFriendsActivity activity;

    InviteDialogCancelListener(InviteFriendsActivity a) {
        activity = a;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.removeDialog(102);
    }

}
