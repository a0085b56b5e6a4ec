/*
 * Turns camera preview frames into a rotated frame in a chosen chroma layout, and picks a color
 * format from the device's encoders. Static fields hold the camera color format and frame size,
 * which setColorFormat and setFrameSize must set before processFrame uses them. processFrame reads
 * the rotation from CameraController. For the planar format it swaps the chroma planes with
 * yv12ToNv21 and rotates into the output; for the semi-planar format it rotates into tempBuffer
 * and then interleaves the chroma into the output. findColorFormat scans the encoders to choose
 * between such formats.
 */
package com.elvalio.itelmobiledialer.video.utility;

import android.annotation.TargetApi;
import android.graphics.ImageFormat;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.util.Log;

import com.elvalio.itelmobiledialer.customview.CameraController;
import com.elvalio.itelmobiledialer.libyuv.LibyuvInterface;
import com.elvalio.itelmobiledialer.video.VideoCrashNotifier;

public final class ColorFormatAndRotationHandler {

    /**
     * Chooses the branch in processFrame; any value other than the planar or semi-planar constant
     * leaves outputBuffer untouched.
     */
    private static int cameraColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
    private static int fourccFormat = ImageFormat.YV12;

    /**
     * Plane sizes are derived from these, so they must match the incoming frame: 320x240 gives a
     * 76800-byte Y plane and two 19200-byte chroma planes.
     */
    private static int frameWidth = 320;
    private static int frameHeight = 240;

    private static int encodeWidth = 320;
    private static int encodeHeight = 240;

    /**
     * All rotations go through this one shared instance.
     */
    public static LibyuvInterface libyuv = LibyuvInterface.getInstance();

    public static void setColorFormat(int colorFormat) {
        cameraColorFormat = colorFormat;
    }

    public static void resetFourccFormat() {
        fourccFormat = ImageFormat.YV12;
    }

    public static int getFourccFormat() {
        return fourccFormat;
    }

    public static void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    public static void setEncodeSize(int width, int height) {
        encodeWidth = width;
        encodeHeight = height;
    }

    /**
     * Each buffer needs at least width × height × 3 / 2 bytes, which is 115200 for 320x240.
     */
    public static void processFrame(byte[] input, byte[] tempBuffer, byte[] outputBuffer) {
        //output has to be same size of input
        fourccFormat = ImageFormat.YV12;
        // The angle depends on the preview mode and the frame counter; a value other than 0, 90,
        // 180 or 270 skips the rotation step.
        int rotation = CameraController.getRotation(VideoCrashNotifier.defaultPreviewMode, VideoCrashNotifier.frameCounter);

        if (fourccFormat == ImageFormat.YV12) {
            if (cameraColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {

                // The chroma planes are swapped into tempBuffer first, then the rotation writes
                // the final frame straight into outputBuffer, so no interleaving follows in this
                // branch.
                yv12ToNv21(input, tempBuffer, frameWidth, frameHeight);
                // In mode 0 each angle calls the matching rotation with last argument 1; a mode
                // other than 0 or 1 writes nothing.
                if (VideoCrashNotifier.defaultPreviewMode == 0) {
                    if (rotation == 90) {
                        libyuv.RotateBy90(tempBuffer, outputBuffer, frameWidth,
                                frameHeight, 1);
                    } else if (rotation == 270) {
                        libyuv.RotateBy270(tempBuffer, outputBuffer, frameWidth,
                                frameHeight, 1);
                    } else if (rotation == 0) {
                        libyuv.RotateBy0(tempBuffer, outputBuffer, frameWidth,
                                frameHeight, 1);
                    } else if (rotation == 180) {
                        libyuv.RotateBy180(tempBuffer, outputBuffer, frameWidth,
                                frameHeight, 1);
                    }
                } else if (VideoCrashNotifier.defaultPreviewMode == 1) {
                    // Mode 1 rotates by the reported angle plus 180 modulo 360 and passes 0, so a
                    // reported 90 calls RotateBy270 and a reported 0 calls RotateBy180.
                    if (rotation == 270) {
                        libyuv.RotateBy90(tempBuffer, outputBuffer, frameWidth,
                                frameHeight, 0);
                    } else if (rotation == 90) {
                        libyuv.RotateBy270(tempBuffer, outputBuffer, frameWidth,
                                frameHeight, 0);
                    } else if (rotation == 0) {
                        libyuv.RotateBy180(tempBuffer, outputBuffer, frameWidth,
                                frameHeight, 0);
                    } else if (rotation == 180) {
                        libyuv.RotateBy0(tempBuffer, outputBuffer, frameWidth,
                                frameHeight, 0);
                    }
                }

            } else if (cameraColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                // Uses the same angle mapping as the planar branch, but reads input directly and
                // writes to tempBuffer, leaving the chroma layout for the loop below.
                if (VideoCrashNotifier.defaultPreviewMode == 0) {
                    if (rotation == 90) {
                        libyuv.RotateBy90(input, tempBuffer, frameWidth,
                                frameHeight, 1);
                    } else if (rotation == 270) {
                        libyuv.RotateBy270(input, tempBuffer, frameWidth,
                                frameHeight, 1);
                    } else if (rotation == 0) {
                        libyuv.RotateBy0(input, tempBuffer, frameWidth,
                                frameHeight, 1);
                    } else if (rotation == 180) {
                        libyuv.RotateBy180(input, tempBuffer, frameWidth,
                                frameHeight, 1);
                    }
                } else if (VideoCrashNotifier.defaultPreviewMode == 1) {
                    if (rotation == 270) {
                        libyuv.RotateBy90(input, tempBuffer, frameWidth,
                                frameHeight, 0);
                    } else if (rotation == 90) {
                        libyuv.RotateBy270(input, tempBuffer, frameWidth,
                                frameHeight, 0);
                    } else if (rotation == 0) {
                        libyuv.RotateBy180(input, tempBuffer, frameWidth,
                                frameHeight, 0);
                    } else if (rotation == 180) {
                        libyuv.RotateBy0(input, tempBuffer, frameWidth,
                                frameHeight, 0);
                    }
                }
                // Rotating by 90 or 270 swaps width and height but not their product, so these
                // sizes still fit the rotated frame.
                int ySize = frameWidth * frameHeight;
                int uvSize = ySize / 4;

                // Copies the Y plane and interleaves the two quarter planes: the one at ySize +
                // uvSize fills even bytes and the one at ySize fills odd bytes. For 320x240, i = 0
                // sets out[76800] = temp[96000] and out[76801] = temp[76800]. The loop runs over
                // all of tempBuffer but only writes while i < ySize.
                for (int i = 0; i < tempBuffer.length; i++) {
                    if (i < ySize) {
                        outputBuffer[i] = tempBuffer[i];
                    }
                    if ((i < uvSize)) {
                        outputBuffer[ySize + i * 2] = tempBuffer[ySize + i + uvSize];
                        outputBuffer[ySize + i * 2 + 1] = tempBuffer[ySize + i];
                    }
                }
                return;
            }
        } else if (fourccFormat == ImageFormat.NV21) {
            Log.e("ColorFormatAndRotation", "Camera color format is not YV12! Found NV21!");
            return;
        } else {
            Log.e("ColorFormatAndRotation", "Camera color format is not supported.");
            return;
        }
    }

    /**
     * Keeps the frame planar and swaps the two quarter-size planes after Y. For 320x240, bytes
     * 96000 to 115199 move to 76800, and bytes 76800 to 95999 move to 96000.
     */
    public static void yv12ToNv21(byte[] input, byte[] output, int width, int height) {
        int frameSize = width * height;
        int qFrameSize = frameSize / 4;

        System.arraycopy(input, 0, output, 0, frameSize); // Y
        System.arraycopy(input, frameSize + qFrameSize, output, frameSize, qFrameSize); // Cb (U)
        System.arraycopy(input, frameSize, output, frameSize + qFrameSize, qFrameSize); // Cr (V)
    }

    /**
     * Takes the first encoder with a type entry that contains MIME as a substring. From that
     * encoder it returns the first listed format in the fixed order semi-planar, packed
     * semi-planar, TI packed semi-planar, planar, packed planar, whatever the order in the codec's
     * own list. If no encoder matches or none of these five formats is listed, it throws
     * ColorFormatNotSupportedException. The MediaCodecList lookups need API 16.
     */
    @TargetApi(16)
    public static int findColorFormat(String MIME) throws Exception {

        MediaCodecInfo codecInfo = null;
        int count = MediaCodecList.getCodecCount();
        // The codecInfo == null condition stops the scan at the first matching encoder.
        for (int i = 0; (i < count) && (codecInfo == null); i++) {
            MediaCodecInfo pCodecInfo = MediaCodecList.getCodecInfoAt(i);
            Log.i("SupportedCodec", "name : " + pCodecInfo.getName() + " isEncoder = " + pCodecInfo.isEncoder());
            if (pCodecInfo.isEncoder()) {
                String[] types = pCodecInfo.getSupportedTypes();
                boolean found = false;
                for (int j = 0; (j < types.length) && !found; j++) {
                    if (types[j].contains(MIME)) found = true;
                }
                if (found) codecInfo = pCodecInfo;
            }
        }

        if (codecInfo != null) {
            MediaCodecInfo.CodecCapabilities cCapabilities = codecInfo.getCapabilitiesForType(MIME);
            for (int i = 0; i < cCapabilities.colorFormats.length; i++) {
                Log.i("ColorFormat", cCapabilities.colorFormats[i] + "");
            }

            for (int i = 0; i < cCapabilities.colorFormats.length; i++) {
                if (cCapabilities.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                    Log.i("ColorFormat", "COLOR_FormatYUV420SemiPlanar found!");
                    return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                }
            }
            for (int i = 0; i < cCapabilities.colorFormats.length; i++) {
                if (cCapabilities.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar) {
                    Log.i("ColorFormat", "COLOR_FormatYUV420PackedSemiPlanar found!");
                    return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar;
                }
            }
            for (int i = 0; i < cCapabilities.colorFormats.length; i++) {
                if (cCapabilities.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar) {
                    Log.i("ColorFormat", "COLOR_TI_FormatYUV420PackedSemiPlanar found!");
                    return MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar;
                }
            }
            for (int i = 0; i < cCapabilities.colorFormats.length; i++) {
                if (cCapabilities.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                    Log.i("ColorFormat", "COLOR_FormatYUV420SemiPlanar found!");
                    return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
                }
            }

            for (int i = 0; i < cCapabilities.colorFormats.length; i++) {
                if (cCapabilities.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar) {
                    Log.i("ColorFormat", "COLOR_FormatYUV420PackedPlanar found!");
                    return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar;
                }
            }

        } else {
            Log.e("ColorFormatAndRotation", "codecInfo null");
        }
        throw new ColorFormatNotSupportedException();
    }

    /**
     * Carries a fixed message and no cause; findColorFormat throws it when no format fits.
     */
    public static class ColorFormatNotSupportedException extends Exception {
        @Override
        public String getMessage() {
            return "Color Format Not supported";
        }
    }
}
