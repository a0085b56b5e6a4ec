/*
 * Button handler that removes the activity's managed dialog 102, which also dismisses it if it is
 * showing, so the next showing rebuilds it.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class InviteDialogDismissListener implements DialogInterface.OnClickListener {

    final InviteFriendsActivity activity;

    InviteDialogDismissListener(InviteFriendsActivity a) {
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.removeDialog(102);
    }

}
