/*
 * Encodes camera frames to H.264 through the native FFmpeg interface and splits the output into
 * NAL units for streaming. The constructor selects planar YUV420, opens the native encoder, sizes
 * three scratch buffers at YV12 size and attaches a new queue to an H264Packetizer. encodeFrame
 * converts each YV12 frame to NV21, rotates it according to preview mode and camera rotation, and
 * encodes it. It then scans the output for 00 00 01 start codes and queues each unit as an
 * EncodedFrame, keeping SPS and PPS in static fields. The ready flag makes encodeFrame return at
 * once while it is false; release closes the native encoder and clears the stored parameter sets.
 */
package com.elvalio.itelmobiledialer.video.encoding;

import android.content.Context;
import android.graphics.ImageFormat;
import android.media.MediaCodecInfo;
import android.util.Log;

import com.elvalio.itelmobiledialer.customview.CameraController;
import com.elvalio.itelmobiledialer.ffmpeg.FFMPEGInterface;
import com.elvalio.itelmobiledialer.profile.ProfileManager;
import com.elvalio.itelmobiledialer.video.VideoCrashNotifier;
import com.elvalio.itelmobiledialer.video.stream.packetizer.H264Packetizer;
import com.elvalio.itelmobiledialer.video.utility.ColorFormatAndRotationHandler;

import java.io.FileOutputStream;
import java.net.SocketException;
import java.util.concurrent.ArrayBlockingQueue;

public final class FFmpegH264Encoder extends Encoder {
    private byte[] encodedBuffer = null;
    private FileOutputStream dumpStream = null;
    private boolean dumpEnabled = false;
    FFMPEGInterface ffmpeg;
    public boolean ready = true;
    /**
     * Static, so the latest parameter sets are shared by all instances; release sets both to null.
     */
    public static byte[] spsData;
    public static byte[] ppsData;
    /**
     * Packet sequence number shared by all instances and reset to 0 by each constructor.
     */
    public static int nalCounter;

    public FFmpegH264Encoder(int width, int height,
            Context context) throws SocketException,
            Encoder.ColorFormatNotSupportedException {
        super(width, height, context);

        this.started = true;

        // The base queue is replaced so that the packetizer created next reads from this same
        // queue.
        nalQueue = new ArrayBlockingQueue<EncodedFrame>(100);
        streamTask = new H264Packetizer(nalQueue);
        ffmpeg = FFMPEGInterface.getInstance();
        ColorFormatAndRotationHandler.setColorFormat(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
        try {
            // Height is passed before width, with fixed values 20 and 256000 rather than the
            // superclass's frameRate and bitrate; a failure is only printed and construction
            // continues.
            ffmpeg.initencoder(2, this.height, this.width, 20, 256000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        nalCounter = 0;
        // YV12 has 12 bits per pixel, so for example 640x480 gives 640*480*12/8 = 460800 bytes per
        // buffer.
        encodedBuffer = new byte[width * height * ImageFormat.getBitsPerPixel(ImageFormat.YV12) / 8];
        rotatedFrame = new byte[width * height * ImageFormat.getBitsPerPixel(ImageFormat.YV12) / 8];
        convertedFrame = new byte[width * height * ImageFormat.getBitsPerPixel(ImageFormat.YV12) / 8];

        initialized = true;
        // When dumpEnabled is set, each encoded buffer is also written to encoded_data.h264 in the
        // app files directory.
        if (dumpEnabled) {
            try {
                dumpStream = new FileOutputStream(
                        ProfileManager.getAppFilesDirectory()
                                + "/encoded_data.h264");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void flush() {
    }

    @Override
    public final void release() {
        // The guard makes a repeated release skip the native close.
        if (initialized == true) {
            spsData = null;
            ppsData = null;
            initialized = false;
            ffmpeg.closeencoder();
        }
        if (dumpEnabled) {
            try {
                // If opening the file failed, dumpStream is null and the resulting exception is
                // caught and printed.
                dumpStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void encodeFrame(byte[] frameData) {
        int vs;
        int nalOffsetLocal;
        int naluCopyCounter = 0;

        if (!ready)
            return;

        ready = false;

        int rotation = CameraController.getRotation(VideoCrashNotifier.defaultPreviewMode, VideoCrashNotifier.frameCounter);
        ColorFormatAndRotationHandler.yv12ToNv21(frameData, convertedFrame, this.width, this.height);

        // Mode 0 rotates by the camera angle with flag 1, and mode 1 rotates by that angle plus
        // 180 with flag 0. Any other mode or angle leaves rotatedFrame holding the previous
        // frame's pixels.
        if (VideoCrashNotifier.defaultPreviewMode == 0) {
            if (rotation == 90) {
                ColorFormatAndRotationHandler.libyuv.RotateBy90(convertedFrame, rotatedFrame, this.width, this.height, 1);
            } else if (rotation == 270) {
                ColorFormatAndRotationHandler.libyuv.RotateBy270(convertedFrame, rotatedFrame, this.width, this.height, 1);
            } else if (rotation == 0) {
                ColorFormatAndRotationHandler.libyuv.RotateBy0(convertedFrame, rotatedFrame, this.width, this.height, 1);
            } else if (rotation == 180) {
                ColorFormatAndRotationHandler.libyuv.RotateBy180(convertedFrame, rotatedFrame, this.width, this.height, 1);
            }
        } else if (VideoCrashNotifier.defaultPreviewMode == 1) {
            if (rotation == 90) {
                ColorFormatAndRotationHandler.libyuv.RotateBy270(convertedFrame, rotatedFrame, this.width, this.height, 0);
            } else if (rotation == 270) {
                ColorFormatAndRotationHandler.libyuv.RotateBy90(convertedFrame, rotatedFrame, this.width, this.height, 0);
            } else if (rotation == 0) {
                ColorFormatAndRotationHandler.libyuv.RotateBy180(convertedFrame, rotatedFrame, this.width, this.height, 0);
            } else if (rotation == 180) {
                ColorFormatAndRotationHandler.libyuv.RotateBy0(convertedFrame, rotatedFrame, this.width, this.height, 0);
            }
        }

        // A 90 or 270 degree rotation swaps the dimensions, so a 640x480 frame is encoded as
        // 480x640.
        if (rotation == 90 || rotation == 270) {
            vs = ffmpeg.encode(rotatedFrame, rotatedFrame.length, encodedBuffer, this.height, this.width);
        } else {
            vs = ffmpeg.encode(rotatedFrame, rotatedFrame.length, encodedBuffer, this.width, this.height);
        }

        // ready is reset before returning so that later frames are still accepted.
        if (vs == 0) {
            //Encoder delay!!
            ready = true;
            return;
        }

        if (dumpEnabled) {
            try {
                dumpStream.write(encodedBuffer, 0, vs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // parse bitstream for nalus to send them separately
        int arrSize = 50;
        int[] nalu = new int[arrSize];
        long startTime = System.currentTimeMillis();
        for (nalOffsetLocal = 0; nalOffsetLocal < vs - 3; nalOffsetLocal++) {
            if (encodedBuffer[nalOffsetLocal] == 0 && encodedBuffer[nalOffsetLocal + 1] == 0
                    && encodedBuffer[nalOffsetLocal + 2] == 1) {
                // nalu array to store index offset for nal header in bitstream
                nalu[naluCopyCounter] = nalOffsetLocal;
                naluCopyCounter++;
            }
        }
        Log.d("FFMPEG_ENCODER", "Number of NAL units: " + String.valueOf(naluCopyCounter));

        //encoded data already copied to encodedBuffer.. we are splitting here
        for (int x = 0; x < naluCopyCounter; x++) {
            int naluSize;
            if (x == naluCopyCounter - 1) {// last nalu.. copy until end of encoded data
                naluSize = vs - nalu[x];
            } else {
                naluSize = nalu[x + 1] - nalu[x];
            }
            // subtract 3 for delimiter
            naluSize = naluSize - 3;

            // NAL header byte following the start code
            byte header = encodedBuffer[nalu[x] + 3];

            // SEI units are only logged; they are still queued below.
            if ((header & 0x1f) == 6) { // Nalu type: SEI unit
                Log.i("FFMPEG_ENCODER", "Discard SEI (type : 0x06)");

            }

            EncodedFrame nalu_packet = new EncodedFrame(nalCounter++);
            nalu_packet.data = new byte[naluSize];
            System.arraycopy(encodedBuffer, nalu[x] + 3, nalu_packet.data, 0, naluSize);
            // Only the last unit of a frame is marked, except that SPS and PPS are always marked
            // below.
            nalu_packet.marked = x == naluCopyCounter - 1; // setting marker bit

            // The wall-clock time at packaging is used here, not the inherited timestamp field.
            nalu_packet.timestamp = System.currentTimeMillis();
            nalu_packet.valid = true;
            if ((header & 0x1f) == 7) {
                Log.i("FFMPEG_ENCODER", "SPS found (type : 0x07)");
                // The static field keeps a reference to this packet's array, not a copy.
                spsData = nalu_packet.data;
                nalu_packet.marked = true;
            } else if ((header & 0x1f) == 8) {
                Log.i("FFMPEG_ENCODER", "PPS found (type : 0x08)");
                ppsData = nalu_packet.data;
                nalu_packet.marked = true;
            }

            try {
                // put waits while 100 units are queued; if interrupted, this unit is dropped and
                // the loop goes on to the next one.
                nalQueue.put(nalu_packet);
            } catch (InterruptedException e) {
                ready = true;
                e.printStackTrace();
            }

        }
        // ready is reset only after every unit of the frame has been queued.
        ready = true;

    }

}
