package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

import com.elvalio.itelmobiledialer.permissions.PermissionDialogActivity;

final class StoragePermissionCheckListener implements CompoundButton.OnCheckedChangeListener {
    final CallFrameGUIActivity activity;

    StoragePermissionCheckListener(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // The checked state is carried into the permission callback instead of being acted on
        // here.
        PermissionDialogActivity.requestPermission(PermissionDialogActivity.PermissionType.Storage, new CallFrameGUIActivity$9$1(this, z));
    }
}
