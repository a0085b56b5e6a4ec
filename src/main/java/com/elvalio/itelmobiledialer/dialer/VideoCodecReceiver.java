/*
 * Switches the call's video codec when a broadcast arrives. The two decoder actions stop and reset
 * the current player, then restart playback a second later through the MediaCodec or FFmpeg
 * runnable. The encoder action stops and releases the encoder, saves FFmpeg as the H.264 codec for
 * the next run and recreates the encoder a second later. Any exception is only logged.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class VideoCodecReceiver extends BroadcastReceiver {
    final CallFrameGUIActivity activity;

    VideoCodecReceiver(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("open_media_codec_decoder")) {
            try {
                // The stop and reset run only when both the controller and the player exist, but
                // playback is scheduled either way.
                if (!(this.activity.videoController == null || this.activity.videoPlayer == null)) {
                    this.activity.videoController.stop("openFFMPEGBroadcastReceiver");
                    this.activity.videoPlayer.stop();
                    this.activity.videoPlayer.reset();
                }
                // Playback restarts from the handler after 1000 ms, not within this call.
                this.activity.handler.postDelayed(new MediaCodecPlaybackRunnable(this), 1000);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } else if (intent.getAction().equals("open_ffmpeg_decoder")) {
            try {
                if (!(this.activity.videoController == null || this.activity.videoPlayer == null)) {
                    this.activity.videoController.stop("openFFMPEGBroadcastReceiver-callframeguiactivity");
                    this.activity.videoPlayer.stop();
                    this.activity.videoPlayer.reset();
                }
                this.activity.handler.postDelayed(new FfmpegDecoderPlaybackRunnable(this), 1000);
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        } else if (intent.getAction().equals("open_ffmpeg_encoder")) {
            try {
                // A null encoder skips the stop and release, and the restart is still scheduled.
                if (this.activity.encoder != null) {
                    this.activity.encoder.stopStreaming();
                    this.activity.encoder.release();
                }
                // commit() writes synchronously, so the saved choice is stored before the encoder
                // is recreated.
                this.activity.prefs.edit().putString("video_selected_codec_for_next_run_for_h264", "video_codec_library_ffmpeg")
                        .commit();
                this.activity.handler.postDelayed(new CallRestartRunnable(this), 1000);
            } catch (Exception e4) {
                e4.printStackTrace();
            }
        }
    }
}
