/*
 * Holds one vendor's settings screen: the package and activity names form the component to launch,
 * and title, message and brand fill the dialog shown before launching it. VendorPermissionDialog
 * uses message as a format string whose single %s receives the app name.
 */
package com.elvalio.itelmobiledialer.pushhelper;

public final class OemSettings {
	
	private String packageName;
	private String activityName;
	
	private String message;
	private String title;
	private String brand;
	
	/**
	 * @return the packageName
	 */
	public final String getPackageName() {
		return packageName;
	}
	
	/**
	 * @param packageName
	 *            the packageName to set
	 */
	public final void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	/**
	 * @return the activityName
	 */
	public final String getActivityName() {
		return activityName;
	}
	
	/**
	 * @param activityName
	 *            the activityName to set
	 */
	public final void setActivityName(String activityName) {
		this.activityName = activityName;
	}
	
	public final String getMessage() {
		return message;
	}
	
	public final void setMessage(String message) {
		this.message = message;
	}
	
	public final String getTitle() {
		return title;
	}
	
	public final void setTitle(String title) {
		this.title = title;
	}
	
	public final String getBrand() {
		return brand;
	}
	
	public final void setBrand(String brand) {
		this.brand = brand;
	}
	
}
