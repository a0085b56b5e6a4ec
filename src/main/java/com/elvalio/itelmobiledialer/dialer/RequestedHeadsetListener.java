/*
 * Receives the headset profile proxy for the call screen and stores it on the activity. It reads
 * and counts the connected devices, closes the proxy, and reports the outcome through a toast and
 * a dialer broadcast under the key from_call.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.util.Log;
import android.widget.Toast;

import com.elvalio.pbxdialer.R;

import java.util.List;

/**
 * Headset profile proxy for a Bluetooth request made once the call screen has its permissions:
 * exactly one connected headset starts Bluetooth audio, otherwise the toggle is unticked.
 */
final class RequestedHeadsetListener implements BluetoothProfile.ServiceListener {
    final CallFrameGUIActivity activity;

    RequestedHeadsetListener(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override
    @SuppressLint({"NewApi"})
    public final void onServiceConnected(int profile, BluetoothProfile proxy) {
        // Other profiles than HEADSET are ignored.
        if (profile == BluetoothProfile.HEADSET) {
            this.activity.bluetoothHeadset = (BluetoothHeadset) proxy;
            Log.d("Jdoe", "Enters");
            List connectedDevices = this.activity.bluetoothHeadset.getConnectedDevices();
            // The proxy is closed right after the device list is read, though bluetoothHeadset
            // still holds the reference.
            this.activity.bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, this.activity.bluetoothHeadset);
            Log.d("Jdoe", "Connected headset count : " + connectedDevices.size());
            // bluetoothMode keeps the raw count, so two connected headsets give 2 and take the
            // failure path below.
            this.activity.bluetoothMode = connectedDevices.size();
            if (this.activity.bluetoothMode == 1) {
                Toast.makeText(this.activity, R.string.bluetooth_on, Toast.LENGTH_LONG).show();
                this.activity.sendDialerBroadcast("from_call", "start_bluetooth");
                return;
            }
            Toast.makeText(this.activity, R.string.no_connected_device, Toast.LENGTH_LONG).show();
            this.activity.sendDialerBroadcast("from_call", "stop_bluetooth");
            // setChecked(false) notifies the toggle's change listener if the toggle was ticked.
            this.activity.bluetoothToggle.setChecked(false);
        }
    }

    @Override
    public final void onServiceDisconnected(int profile) {
        // Only a disconnect of the headset profile clears the stored proxy.
        if (profile == BluetoothProfile.HEADSET) {
            this.activity.bluetoothHeadset = null;
        }
    }
}
