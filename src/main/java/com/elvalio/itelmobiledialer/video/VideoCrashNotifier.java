/*
 * Holds static video crash state for the whole process. Its helper posts the crash details through
 * LocalBroadcastManager, which delivers only to receivers registered within this app's process for
 * the "kill_video_activity" action.
 */
package com.elvalio.itelmobiledialer.video;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class VideoCrashNotifier {

	public static int frameCounter;
	public static int defaultPreviewMode = 1;
	public static int defaultCameraId = 1;
	public static boolean isCrashed;

	/**
	 * Sends a "kill_video_activity" intent carrying crashInfo under "video_crashed" through
	 * LocalBroadcastManager.getInstance(context).
	 */
	public static void sendCrashBroadcast(Context context, String crashInfo) {
		Intent intent = new Intent("kill_video_activity");
		intent.putExtra("video_crashed", crashInfo);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static long lastCrashTime;

}
