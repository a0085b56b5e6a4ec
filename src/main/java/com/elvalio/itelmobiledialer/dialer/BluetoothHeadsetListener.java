/*
 * Handles the headset profile proxy once it connects. It counts the headsets connected through the
 * proxy, closes the proxy at once and stores the count in activity.bluetoothMode. With exactly one
 * headset it shows a toast and sends the "start_bluetooth" dialer broadcast. With zero or several
 * it calls handleMultipleHeadsets and opens the system Bluetooth settings screen.
 * activity.bluetoothHeadset keeps the proxy reference until the service disconnects.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.elvalio.pbxdialer.R;

import java.util.List;

    final class BluetoothHeadsetListener implements android.bluetooth.BluetoothProfile.ServiceListener {

		/**
		 * The call screen that owns bluetoothAdapter and bluetoothHeadset and that receives the
		 * broadcast or settings launch chosen here.
		 */
		final CallFrameGUIActivity activity;
        BluetoothHeadsetListener(CallFrameGUIActivity callFrameGUIActivity) {
            this.activity = callFrameGUIActivity;
        }

        /**
         * Called when the headset profile proxy is connected. Counts the
         * connected headsets, closes the proxy and either starts Bluetooth
         * audio or opens the Bluetooth settings.
         */
        @Override
        public final void onServiceConnected(int profile, android.bluetooth.BluetoothProfile proxy) {
            if (profile == BluetoothProfile.HEADSET) {
                activity.bluetoothHeadset = (BluetoothHeadset) proxy;
                Log.d("Aporter", "Enters in is checked");

                List<BluetoothDevice> connectedBluetoothDeviceList = activity.bluetoothHeadset.getConnectedDevices();
                // The device list is read before closeProfileProxy, and after closing, only that
                // returned list is used for the count.
                activity.bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, activity.bluetoothHeadset);

                Log.d("Aporter", "Connected headset count : " + connectedBluetoothDeviceList.size());
                activity.bluetoothMode = connectedBluetoothDeviceList.size();
                Log.d("Aporter", "Connected headset count var: " + activity.bluetoothMode);

                // A count of exactly one routes audio straight to that headset; a count of 0 also
                // takes the else branch, so having no headset still opens the settings screen.
                if (activity.bluetoothMode == 1) {
                    Toast.makeText(activity, activity.getString(R.string.bluetooth_on), Toast.LENGTH_SHORT).show();
                    activity.sendDialerBroadcast("from_call", "start_bluetooth");
                } else {
                    activity.handleMultipleHeadsets();

                    Intent intent = new Intent();
                    intent.setAction("android.settings.BLUETOOTH_SETTINGS");
                    activity.startActivity(intent);

                }
            }
        }

        /**
         * Called when the headset profile proxy is disconnected; the proxy
         * must not be used after this.
         */
        @Override
        public final void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.HEADSET) {
                activity.bluetoothHeadset = null;
            }
        }
    }
