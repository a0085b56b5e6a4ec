/*
 * Resizes the remote video view when a broadcast reports new frame dimensions. It refreshes the
 * screen size, then sizes the view to keep the frame's aspect ratio, matching one screen side and
 * deriving the other. In full-screen mode any overflow past the screen is centred with equal
 * negative margins; otherwise the margins are zero. The sizes are also stored in the activity's
 * static previewWidth and previewHeight.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

import com.elvalio.itelmobiledialer.video.VideoCrashNotifier;

final class VideoSizeChangeReceiver extends BroadcastReceiver {
    final CallFrameGUIActivity activity;

    VideoSizeChangeReceiver(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null) {
            try {
                // Missing extras fall back to the activity's current video width and height.
                int width = intent.getIntExtra("width", this.activity.videoWidth);
                int height = intent.getIntExtra("height", this.activity.videoHeight);
                if (this.activity.videoPlayerView != null) {
                    // Runs first so that screenWidth and screenHeight are current before any size
                    // is derived.
                    this.activity.updateScreenSize();
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) this.activity.videoPlayerView.getLayoutParams();
                    // displayRatio is only logged; none of the sizing below uses it.
                    double displayRatio = CallFrameGUIActivity.screenWidth / CallFrameGUIActivity.screenHeight;
                    // imageRatio is the frame's width over its height. For example, 640x480 gives
                    // 1.333.
                    double imageRatio = ((double) width) / ((double) height);
                    Log.i("Dimension", "image Ratio: width/height: " + imageRatio + " width: " + width + " height: " + height + " display ratio: " + displayRatio);
                    double horizontalMargin;
                    double verticalMargin = 0.0d;
                    // Camera id 1 and the full-screen flag together decide which screen side the
                    // view matches. The other side is derived from imageRatio.
                    if (!this.activity.fullScreen) {
                        if (VideoCrashNotifier.defaultCameraId == 1) {
                            CallFrameGUIActivity.previewWidth = CallFrameGUIActivity.screenWidth;
                            // For example, a screen width of 720 and a ratio of 1.333 give a
                            // height of 540.
                            CallFrameGUIActivity.previewHeight = CallFrameGUIActivity.screenWidth / imageRatio;
                        } else {
                            CallFrameGUIActivity.previewHeight = CallFrameGUIActivity.screenHeight;
                            // For example, a screen height of 1280 and a ratio of 1.333 give a
                            // width of about 1706.
                            CallFrameGUIActivity.previewWidth = CallFrameGUIActivity.screenHeight * imageRatio;
                        }
                        horizontalMargin = 0.0d;
                    } else if (VideoCrashNotifier.defaultCameraId == 1) {
                        CallFrameGUIActivity.previewHeight = CallFrameGUIActivity.screenHeight;
                        CallFrameGUIActivity.previewWidth = CallFrameGUIActivity.screenHeight * imageRatio;
                        // The overflow is split evenly. A width of 1706.67 on a 720-wide screen
                        // gives 493.33 on each side.
                        horizontalMargin = CallFrameGUIActivity.previewWidth > CallFrameGUIActivity.screenWidth ? (CallFrameGUIActivity.previewWidth - CallFrameGUIActivity.screenWidth) / 2.0d : 0.0d;
                    } else {
                        CallFrameGUIActivity.previewWidth = CallFrameGUIActivity.screenWidth;
                        CallFrameGUIActivity.previewHeight = CallFrameGUIActivity.screenWidth / imageRatio;
                        // This centres the overflow vertically in the same way. horizontalMargin is zeroed
                        // so no horizontal margin is applied.
                        verticalMargin = CallFrameGUIActivity.previewHeight > CallFrameGUIActivity.screenHeight ? (CallFrameGUIActivity.previewHeight - CallFrameGUIActivity.screenHeight) / 2.0d : 0.0d;
                        horizontalMargin = 0.0d;
                    }
                    // The casts drop fractions, so 1706.67 becomes 1706.
                    marginLayoutParams.width = (int) CallFrameGUIActivity.previewWidth;
                    marginLayoutParams.height = (int) CallFrameGUIActivity.previewHeight;
                    Log.i("Dimension", "After Conversion: image Ratio:" + imageRatio + " Width: " + marginLayoutParams.width + " Height: " + marginLayoutParams.height);
                    // The margins are negated so an oversized view reaches past both edges equally
                    // and stays centred.
                    marginLayoutParams.setMargins((int) (-horizontalMargin), (int) (-verticalMargin), (int) (-horizontalMargin), (int) (-verticalMargin));
                    this.activity.videoPlayerView.setLayoutParams(marginLayoutParams);
                    this.activity.videoPlayerView.invalidate();
                }
            } catch (Exception e) {
                // Any failure, including layout params that are not MarginLayoutParams, is only
                // logged and leaves the view as it was.
                e.printStackTrace();
            }
        }
    }
}
