/*
 * Shows a non-cancelable dialog asking the user to enable the app in a vendor settings screen. It
 * appears only when OemSettingsHelper confirms that screen resolves for this brand.
 */
package com.elvalio.itelmobiledialer.pushhelper;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import com.elvalio.pbxdialer.R;

public final class VendorPermissionDialog {
	
	public final void showVendorDialog(final Context context) {
		
		String deviceModel = android.os.Build.MODEL;
		String mobileType = android.os.Build.BRAND.toUpperCase(java.util.Locale.ROOT);
		
		Log.e("push: ", "device name: " + deviceModel + " brand" + mobileType);
		
		// A true result means settingsByBrand held an entry for this upper-cased brand during the
		// check, so vendorSettings below is found.
		boolean showDialog = OemSettingsHelper.hasVendorSettingsScreen(context);
		
		if (showDialog) {
			
			OemSettings vendorSettings = OemSettingsHelper.settingsByBrand.get(mobileType);
			Log.e("push", " mobile type: " + mobileType);
			// The stored message fills its %s with the app name, so the 'Auto Start' text becomes
			// the app name followed by "requires to be enabled in 'Auto Start'…".
			new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(vendorSettings.getBrand()).setMessage(String.format(vendorSettings.getMessage(), context.getString(R.string.app_name))).setPositiveButton(vendorSettings.getTitle(), new SettingsClickListener(this, context, vendorSettings)).setCancelable(false).show();
			
		}
	}
	
}
