package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

import com.elvalio.itelmobiledialer.permissions.PermissionDialogActivity;

/**
 * Record toggle of the call screen. The storage permission is asked first; once granted,
 * RecordPermissionListener starts or stops the recording as the toggle was set.
 */
final class RecordCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final CallFrameGUIActivity activity;

    RecordCheckedListener(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The checked state is carried into the permission callback instead of being acted on
        // here.
        PermissionDialogActivity.requestPermission(PermissionDialogActivity.PermissionType.Storage, new RecordPermissionListener(this, isChecked));
    }
}
