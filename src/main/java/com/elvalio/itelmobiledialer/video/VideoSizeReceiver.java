/*
 * Resizes the remote video view when a broadcast reports the decoded image size. It refreshes the
 * screen metrics and takes the image aspect ratio. Outside full screen it fits the image to the
 * screen width in portrait or to the screen height otherwise. In full screen it fills the other
 * dimension and centres any overflow with negative margins. The portrait test uses the orientation
 * stored in VideoCrashNotifier.defaultCameraId when the camera was set up. The computed size is
 * also stored in the activity's static videoViewWidth and videoViewHeight.
 */
package com.elvalio.itelmobiledialer.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.ViewGroup;

final class VideoSizeReceiver extends BroadcastReceiver {
    final VideoCallFrameActivity activity;

    VideoSizeReceiver(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null) {
            int imageWidth, imageHeight;
            try {
                // Missing extras fall back to the codec size.
                imageWidth = intent.getIntExtra("width", activity.codecWidth);
                imageHeight = intent.getIntExtra("height", activity.codecHeight);
                if (activity.remotePlayerView == null) return;
                // Screen sizes are refreshed first, so the layout below uses the current screen
                // dimensions.
                activity.updateDisplayMetrics();
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) activity.remotePlayerView.getLayoutParams();
                // displayRatio is only logged and does not affect the layout.
                double displayRatio = VideoCallFrameActivity.screenWidth / VideoCallFrameActivity.screenHeight;
                // Multiplying by 1.0 forces floating-point division. A height of 0 therefore gives
                // infinity instead of throwing.
                double ratio = imageWidth * 1.0 / imageHeight;
                Log.i("Dimension", "image Ratio: width/height: " + ratio + " width: " + imageWidth + " height: " + imageHeight + " display ratio: " + displayRatio);

                // In full screen the view keeps the image ratio and overflows the screen; negative margins centre it
                int widthHiddenSpace = 0;
                int heightHiddenSpace = 0;


                if (!activity.fullScreen) {
                    // Fit mode in portrait on a 1080-wide screen with a 640x480 image (ratio
                    // 1.333) gives a 1080x810 view with no overflow.
                    if (VideoCrashNotifier.defaultCameraId == Configuration.ORIENTATION_PORTRAIT) {
                        VideoCallFrameActivity.videoViewWidth = VideoCallFrameActivity.screenWidth;
                        VideoCallFrameActivity.videoViewHeight = VideoCallFrameActivity.screenWidth / ratio;

                    } else {
                        VideoCallFrameActivity.videoViewHeight = VideoCallFrameActivity.screenHeight;

                        VideoCallFrameActivity.videoViewWidth = VideoCallFrameActivity.screenHeight * ratio;

                    }
                } else {
                    if (VideoCrashNotifier.defaultCameraId == Configuration.ORIENTATION_PORTRAIT) {
                        // Full screen in portrait on a 1080x1920 screen with ratio 1.333 gives a
                        // view 2560 wide, 1480 wider than the screen.
                        VideoCallFrameActivity.videoViewHeight = VideoCallFrameActivity.screenHeight;
                        VideoCallFrameActivity.videoViewWidth = VideoCallFrameActivity.screenHeight * ratio;

                        if (VideoCallFrameActivity.videoViewWidth > VideoCallFrameActivity.screenWidth) {
                            // The int cast applies to the difference before halving. In the
                            // example (2560 - 1080) / 2 is 740 px hidden on each side.
                            widthHiddenSpace = (int) (VideoCallFrameActivity.videoViewWidth - VideoCallFrameActivity.screenWidth) / 2;
                        }
                    } else {
                        VideoCallFrameActivity.videoViewWidth = VideoCallFrameActivity.screenWidth;
                        VideoCallFrameActivity.videoViewHeight = VideoCallFrameActivity.screenWidth / ratio;
                        if (VideoCallFrameActivity.videoViewHeight > VideoCallFrameActivity.screenHeight) {
                            // The same halving is applied vertically when the width-fitted height
                            // exceeds the screen height.
                            heightHiddenSpace = (int) (VideoCallFrameActivity.videoViewHeight - VideoCallFrameActivity.screenHeight) / 2;
                        }
                    }
                }

                // The double sizes are truncated toward zero when they become layout pixels.
                params.width = (int) VideoCallFrameActivity.videoViewWidth;
                params.height = (int) VideoCallFrameActivity.videoViewHeight;


                Log.i("Dimension", "After Conversion: image Ratio:" + ratio + " Width: " + params.width + " Height: " + params.height);
                // Equal negative margins on opposite sides keep the oversized view centred. In the
                // example left and right are both -740. Outside full screen all margins are 0.
                params.setMargins(-widthHiddenSpace, -heightHiddenSpace, -widthHiddenSpace, -heightHiddenSpace);

                activity.remotePlayerView.setLayoutParams(params);

            } catch (Exception e) {
                // Any exception is printed and the view keeps its previous layout.
                e.printStackTrace();
            }

        }
    }
}
