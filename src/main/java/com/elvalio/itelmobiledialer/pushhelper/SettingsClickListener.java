/*
 * Handles a click on the vendor dialog's positive button. It first records
 * key_is_first_run_protected as false in the "PBXDialer" preferences. It then starts the vendor
 * settings activity named by the OemSettings it was built with.
 */
package com.elvalio.itelmobiledialer.pushhelper;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

final class SettingsClickListener implements DialogInterface.OnClickListener {
	final VendorPermissionDialog owner;
	final Context context;
	final OemSettings vendorSettings;
	
	SettingsClickListener(VendorPermissionDialog owner, Context context, OemSettings vendorSettings) {
		this.owner = owner;
		this.context = context;
		this.vendorSettings = vendorSettings;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The flag is written before the launch, so it is stored even when the activity cannot be
		// started.
		this.context.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).edit().putBoolean("key_is_first_run_protected", false).commit();
		
		Context context = this.context;
		OemSettings vendorSettings = this.vendorSettings;
		String deviceModel = Build.MODEL;
		
		try {
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(vendorSettings.getPackageName(), vendorSettings.getActivityName()));
			context.startActivity(intent);
			
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
