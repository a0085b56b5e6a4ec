package com.elvalio.itelmobiledialer.video.player;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

/**
 * Hardware decoder player: feeds queued frames to a platform MediaCodec decoder (H.264 for codec
 * type 264, H.263 otherwise) that renders onto the rendering surface. When the decoder fails it
 * asks the call screen to switch to the software (FFmpeg) player.
 */
public final class PlainVideoPlayer extends VideoPlayer {
    private static final String TAG = "PlainVideoPlayer";

    public PlainVideoPlayer(int codecType, Context context) {
        super(codecType, context);
    }

    @Override
    public final void run() {
        String mime = sizeIndex == 264 ? "video/avc" : "video/3gpp";
        MediaCodec decoder = null;
        try {
            MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
            if (parameterSets != null) {
                format.setByteBuffer("csd-0", ByteBuffer.wrap(withStartCode(parameterSets.sps.getNalUnitData())));
                format.setByteBuffer("csd-1", ByteBuffer.wrap(withStartCode(parameterSets.pps.getNalUnitData())));
            }
            decoder = MediaCodec.createDecoderByType(mime);
            decoder.configure(format, renderingSurface == null ? null : renderingSurface.getSurface(), null, 0);
            decoder.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long presentationTime = 0;
            while (running) {
                DecodableFrame frame = frameQueue.poll(100, TimeUnit.MILLISECONDS);
                if (frame != null) {
                    int input = decoder.dequeueInputBuffer(10000);
                    if (input >= 0) {
                        byte[] data = frame.getData();
                        ByteBuffer buffer = decoder.getInputBuffer(input);
                        buffer.clear();
                        buffer.put(data, 0, Math.min(data.length, buffer.remaining()));
                        decoder.queueInputBuffer(input, 0, buffer.position(), presentationTime, 0);
                        presentationTime += 66000;
                    } else {
                        Log.w(TAG, "no input buffer, frame dropped");
                    }
                }
                int output;
                while ((output = decoder.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (output >= 0) {
                        decoder.releaseOutputBuffer(output, true);
                    } else if (output == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && renderingSurface != null) {
                        MediaFormat outputFormat = decoder.getOutputFormat();
                        renderingSurface.onPictureSize(outputFormat.getInteger(MediaFormat.KEY_WIDTH),
                                outputFormat.getInteger(MediaFormat.KEY_HEIGHT));
                    }
                }
            }
        } catch (InterruptedException e) {
            Log.i(TAG, "stopped");
        } catch (Exception e) {
            Log.e(TAG, "decoder failed", e);
            if (running) {
                VideoCallFrameActivity.sendOpenFfmpegDecoderBroadcast(context, TAG);
            }
        } finally {
            if (decoder != null) {
                try {
                    decoder.stop();
                } catch (IllegalStateException e) {
                    Log.w(TAG, "stop", e);
                }
                decoder.release();
            }
        }
    }

    private static byte[] withStartCode(byte[] nal) {
        byte[] result = new byte[startCode.length + nal.length];
        System.arraycopy(startCode, 0, result, 0, startCode.length);
        System.arraycopy(nal, 0, result, startCode.length, nal.length);
        return result;
    }
}
