package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/**
 * Bluetooth toggle of the call screen: routes the call audio to the headset when checked and
 * back when unchecked.
 */
final class BluetoothCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final CallFrameGUIActivity activity;

    BluetoothCheckedListener(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.activity.setBluetoothState(isChecked);
    }
}
