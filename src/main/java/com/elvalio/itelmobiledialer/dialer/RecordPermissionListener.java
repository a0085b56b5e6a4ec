/*
 * Holds a record toggle's checked state across a permission request. On grant, the owner's
 * activity sends the matching start or stop recording command; on refusal, nothing is sent.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.permissions.AppPermissionListener;

class RecordPermissionListener implements AppPermissionListener {
    final RecordCheckedListener owner;
    final boolean isChecked;

    RecordPermissionListener(final RecordCheckedListener owner, final boolean isChecked) {
        this.owner = owner;
        this.isChecked = isChecked;
    }

    @Override
    public void onPermissionGranted() {
        owner.activity.sendRecordingAction(isChecked);
    }

    @Override
    public void onPermissionRejected() {
    }
}
