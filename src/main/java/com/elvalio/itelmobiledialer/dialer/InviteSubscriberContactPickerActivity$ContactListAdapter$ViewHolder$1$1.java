package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.permissions.AppPermissionListener;

/**
 * Storage permission result of a row's send icon: on grant the handed-in file goes to that row's
 * subscriber and the picker closes. On refusal, nothing is sent.
 */
class InviteSubscriberContactPickerActivity$ContactListAdapter$ViewHolder$1$1 implements AppPermissionListener {
    final PermissionRequestListener this$1;

    InviteSubscriberContactPickerActivity$ContactListAdapter$ViewHolder$1$1(final PermissionRequestListener this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void onPermissionGranted() {
        InviteSubscriberContactPickerActivity activity = this$1.holder.adapter.activity;
        InviteSubscriberContactPickerActivity.sendFileTo(activity, new String[]{this$1.contactNumber});
        activity.finish();
    }

    @Override
    public void onPermissionRejected() {
    }
}
