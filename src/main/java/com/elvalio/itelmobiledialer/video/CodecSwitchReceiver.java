/*
 * Switches the video codecs mid-call when a broadcast names one of three actions. For the two
 * decoder actions it stops the session and the player, then posts a playback restart one second
 * later. RestartDecoderRunnable passes false to startPlaying and RestartSoftwareDecoderRunnable
 * passes true. For the encoder action it stops and releases the encoder, stores a codec preference
 * and posts RestartEncoderRunnable. Any exception is printed and the restart is not posted.
 */
package com.elvalio.itelmobiledialer.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class CodecSwitchReceiver extends BroadcastReceiver {
    final VideoCallFrameActivity activity;

    CodecSwitchReceiver(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // getAction() is called outside the try, so an intent with no action throws here. An
        // unknown action does nothing.
        if (intent.getAction().equals("open_media_codec_decoder")) {
            try {
                // Stopping needs both objects to be non-null, but the restart below is posted
                // either way.
                if (activity.sessionController != null && activity.videoPlayer != null) {
                    activity.sessionController.stop("openFFMPEGBroadcastReceiver");
                    activity.videoPlayer.stop();
                    activity.videoPlayer.reset();
                }
                // The 1000 ms delay gives the stopped player time to settle before playback
                // restarts on mainHandler's thread.
                activity.mainHandler.postDelayed(new RestartDecoderRunnable(this), 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (intent.getAction().equals("open_ffmpeg_decoder")) {
            try {
                if (activity.sessionController != null && activity.videoPlayer != null) {
                    activity.sessionController.stop("openFFMPEGBroadcastReceiver");
                    activity.videoPlayer.stop();
                    activity.videoPlayer.reset();
                }
                activity.mainHandler.postDelayed(new RestartSoftwareDecoderRunnable(this), 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (intent.getAction().equals("open_ffmpeg_encoder")) {
            try {
                if (activity.encoder != null) {
                    activity.encoder.stopStreaming();
                    activity.encoder.release();
                }
                // commit() writes the preference synchronously, so it is stored before the encoder
                // restart is even scheduled.
                activity.preferences.edit().putString("video_selected_codec_for_next_run_for_h264", "video_codec_library_ffmpeg").commit();
                activity.mainHandler.postDelayed(new RestartEncoderRunnable(this), 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
