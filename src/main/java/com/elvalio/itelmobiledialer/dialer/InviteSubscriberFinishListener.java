/*
 * Click handler that finishes InviteSubscriberContactPickerActivity, leaving the subscriber picker
 * without calling sendFileTo.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

final class InviteSubscriberFinishListener implements View.OnClickListener {

    final InviteSubscriberContactPickerActivity activity;

    InviteSubscriberFinishListener(InviteSubscriberContactPickerActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }

}
