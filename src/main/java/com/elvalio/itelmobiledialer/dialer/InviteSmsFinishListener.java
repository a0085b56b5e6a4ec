/*
 * Click handler that finishes InviteSMSContactPickerActivity, which closes the picker without
 * sending anything.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

final class InviteSmsFinishListener implements View.OnClickListener {

    final InviteSMSContactPickerActivity activity;

    InviteSmsFinishListener(InviteSMSContactPickerActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }

}
