package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.permissions.AppPermissionListener;

/**
 * Storage permission result of a row's send icon: on grant the handed-in file goes to that row's
 * subscriber and the picker closes. On refusal, nothing is sent.
 */
class SendFilePermissionListener implements AppPermissionListener {
    final PermissionRequestListener owner;

    SendFilePermissionListener(final PermissionRequestListener owner) {
        this.owner = owner;
    }

    @Override
    public void onPermissionGranted() {
        InviteSubscriberContactPickerActivity activity = owner.holder.adapter.activity;
        InviteSubscriberContactPickerActivity.sendFileTo(activity, new String[]{owner.contactNumber});
        activity.finish();
    }

    @Override
    public void onPermissionRejected() {
    }
}
