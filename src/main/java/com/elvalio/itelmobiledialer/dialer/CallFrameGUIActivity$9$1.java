package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.permissions.AppPermissionListener;

/**
 * Recording toggle permission result. On grant, the toggle state captured at creation starts or
 * stops recording. On refusal, nothing is sent.
 */
class CallFrameGUIActivity$9$1 implements AppPermissionListener {
    final RecordCheckedListener this$1;
    final boolean val$isChecked;

    CallFrameGUIActivity$9$1(final RecordCheckedListener this$1, final boolean paramBoolean) {
        this.this$1 = this$1;
        this.val$isChecked = paramBoolean;
    }

    @Override
    public void onPermissionGranted() {
        this$1.activity.sendRecordingAction(val$isChecked);
    }

    @Override
    public void onPermissionRejected() {
    }
}
