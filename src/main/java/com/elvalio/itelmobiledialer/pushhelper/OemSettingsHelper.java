/*
 * Static registry of the vendor settings screens the app knows about, filled once in the static
 * initializer for three brands, plus a list of device models that get the bubble-permission
 * dialog. hasVendorSettingsScreen checks the device brand against the registry and asks the
 * package manager whether that brand's activity resolves. VendorPermissionDialog calls it before
 * looking up the same entry to build its dialog. The collections are public, static and not final,
 * so changes made at run time affect later lookups.
 */
package com.elvalio.itelmobiledialer.pushhelper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public final class OemSettingsHelper {
	
	/**
	 * Brand constants are upper case so that they match the upper-cased Build.BRAND used for
	 * lookups.
	 */
	public static String symphonyBrand = "SYMPHONY";
	public static String huaweiBrand = "HUAWEI";
	public static String xiaomiBrand = "XIAOMI";
	
	/**
	 * Keys must be upper case, since lookups use Build.BRAND.toUpperCase(Locale.ROOT).
	 */
	public static HashMap<String, OemSettings> settingsByBrand = new HashMap<String, OemSettings>();
	
	/**
	 * Checked first in hasVendorSettingsScreen. Each brand added here also gets a settingsByBrand
	 * entry, so the get that follows a contains hit finds an entry.
	 */
	public static ArrayList<String> supportedBrands = new ArrayList<String>();
	
	/**
	 * Exact Build.MODEL values for which BubblePermissionDialog shows its prompt.
	 */
	public static ArrayList<String> bubbleDeviceModels = new ArrayList<>();

	static {
		
		OemSettings symphonySettings = new OemSettings();
		symphonySettings.setBrand(symphonyBrand);
		// %s receives the app name and %n appends a platform line break after the sentence.
		symphonySettings.setMessage("%s requires to be enabled in 'Smart Clean up' to function properly.%n");
		symphonySettings.setTitle("Smart Clean");
		symphonySettings.setPackageName("com.android.settings");
		symphonySettings.setActivityName("com.android.settings.fuelgauge.PowerUsageSummary");
		
		OemSettings huaweiSettings = new OemSettings();
		huaweiSettings.setBrand(huaweiBrand);
		huaweiSettings.setMessage("%s requires to be enabled in 'Protected App' to function properly.%n");
		huaweiSettings.setTitle("Protected App");
		huaweiSettings.setPackageName("com.huawei.systemmanager");
		huaweiSettings.setActivityName("com.huawei.systemmanager.optimize.process.ProtectActivity");
		
		OemSettings xiaomiSettings = new OemSettings();
		xiaomiSettings.setBrand(xiaomiBrand);
		xiaomiSettings.setMessage("%s requires to be enabled in 'Auto Start' to function properly.%n");
		xiaomiSettings.setTitle("Auto Start");
		xiaomiSettings.setPackageName("com.miui.securitycenter");
		xiaomiSettings.setActivityName("com.miui.permcenter.autostart.AutoStartManagementActivity");
		
		settingsByBrand.put(huaweiBrand, huaweiSettings);
		settingsByBrand.put(xiaomiBrand, xiaomiSettings);
		settingsByBrand.put(symphonyBrand, symphonySettings);
		
		supportedBrands.add(huaweiBrand);
		supportedBrands.add(xiaomiBrand);
		supportedBrands.add(symphonyBrand);

		bubbleDeviceModels.add("Redmi 3S");
		bubbleDeviceModels.add("Redmi Note 3");
		
	}
	
	public static boolean hasVendorSettingsScreen(Context context) {
		// The root locale keeps upper-casing independent of the user's language, so "Xiaomi"
		// becomes "XIAOMI".
		String brandName = Build.BRAND.toUpperCase(Locale.ROOT);
		
		Log.e("push: ", " brand" + brandName);
		boolean showSettings = false;
		
		if (supportedBrands.contains(brandName)) {
			OemSettings vendorSettings = settingsByBrand.get(brandName);
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(vendorSettings.getPackageName(), vendorSettings.getActivityName()));
			
			// An empty result means the explicit component could not be resolved on this device,
			// for example when the vendor app is absent. In that case the method answers false
			// instead of offering a screen that cannot start.
			List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (resolveInfoList.size() > 0) {
				showSettings = true;
			}
			Log.e("push", " " + showSettings);
			return showSettings;
		}
		
		return false;
	}
	
}
