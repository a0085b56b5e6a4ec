package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.permissions.AppPermissionListener;

/**
 * Re-runs requestPermissions on both grant and refusal, so the permission chain restarts whichever
 * way the user answers.
 */
class CallFrameGUIActivity$32 implements AppPermissionListener {
    final CallFrameGUIActivity this$0;

    CallFrameGUIActivity$32(final CallFrameGUIActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onPermissionGranted() {
        this$0.requestPermissions();
    }

    @Override
    public void onPermissionRejected() {
        this$0.requestPermissions();
    }
}
