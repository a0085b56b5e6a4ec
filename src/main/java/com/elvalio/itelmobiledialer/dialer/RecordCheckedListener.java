package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

import com.elvalio.itelmobiledialer.permissions.PermissionActivityHelper;

/**
 * Record toggle of the call screen. The recording permissions are asked first; once granted,
 * CallFrameGUIActivity$9$1 starts or stops the recording as the toggle was set.
 */
final class RecordCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final CallFrameGUIActivity activity;

    RecordCheckedListener(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        PermissionActivityHelper.recordingPermissions.with(this.activity)
                .request(this.activity, new CallFrameGUIActivity$9$1(this, isChecked));
    }
}
