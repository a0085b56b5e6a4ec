/*
 * Keeps process-wide static maps from a transfer key to its TextView, its last percentage text and
 * its ProgressBar. showPercent binds a view to a key, replacing any earlier view, and shows the
 * stored percentage, or "0%" when none is stored yet.
 */
package com.elvalio.itelmobiledialer.ims.transfer;

import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;

final public class ProgressViewRegistry {
	public static HashMap<String, TextView> views;
	public static HashMap<String, String> percentages;
	public static HashMap<String, ProgressBar> progressBars;

	static {

		percentages = new HashMap();
		views = new HashMap();
		progressBars = new HashMap<String, ProgressBar>();
	}

	public final static void showPercent(TextView tv, String callerID) {
		views.remove(callerID);
		views.put(callerID, tv);
		if (percentages.containsKey(callerID)) {
			tv.setText(percentages.get(callerID));
			Log.e("setting", "callerID" + callerID + " perc: " + percentages.get(callerID) + "  " + tv.hashCode());

		} else {
			tv.setText("0%");
		}
	}
}
