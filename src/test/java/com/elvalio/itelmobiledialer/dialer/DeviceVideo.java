package com.elvalio.itelmobiledialer.dialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's video hardware for the console (a device is not rebuilt here): a front and a back
 * camera, Robolectric's, whose running preview gives a grey picture of changing brightness on every
 * tick, and which record at a high-quality camcorder profile; an H.264 encoder and decoder,
 * Robolectric's MediaCodec stand-ins: the encoder wraps a sample of each picture in one IDR unit,
 * the decoder takes each unit as a picture shown; and the display's surfaces, created while a
 * SurfaceView shows in front and destroyed when it hides or its screen leaves.
 */
@Implements(Camera.class)
public class DeviceVideo extends ShadowCamera {
    /** Each open camera with its id: as on most phones, 0 faces back and 1 front. */
    private static final Map<Camera, Integer> cameras = new ConcurrentHashMap<>();
    private static final Set<SurfaceView> surfaces = new HashSet<>();
    static final AtomicInteger encoded = new AtomicInteger();
    static final AtomicInteger decoded = new AtomicInteger();
    private static int tick;

    @Implementation
    protected static Camera open(int id) {
        Camera camera = ShadowCamera.open(id);
        cameras.put(camera, id);
        return camera;
    }

    /** A picture taken hands the JPEG callback a photo (Robolectric's own hands over no bytes). */
    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) shutter.onShutter();
        if (jpeg != null) jpeg.onPictureTaken(ConsoleSession.picture(0xFF4285F4), null);
    }

    static void install() {
        for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_FRONT, Camera.CameraInfo.CAMERA_FACING_BACK}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
            // what the camera records at its high quality: MPEG-4, H.264 640x480 at 30 frames a second, AAC
            ShadowCamcorderProfile.addProfile(facing, CamcorderProfile.QUALITY_HIGH,
                    ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4,
                            MediaRecorder.VideoEncoder.H264, 2000000, 30, 640, 480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
        }
        for (boolean encoder : new boolean[] {true, false}) {
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(encoder ? "device.avc.encoder" : "device.avc.decoder")
                    .setIsEncoder(encoder).setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                            .setIsEncoder(encoder).setMediaFormat(MediaFormat.createVideoFormat("video/avc", 640, 480))
                            .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build())
                    .build());
        }
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(640 * 480 * 3 / 2, 65536, (in, out) -> {
            out.put(new byte[] {0, 0, 0, 1, 0x65});
            for (int i = in.position(); i < in.limit(); i += 64) {
                out.put((byte) Math.max(1, in.get(i) & 0xFF));
            }
            in.position(in.limit());
            encoded.incrementAndGet();
        }));
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(65536, 16, (in, out) -> {
            in.position(in.limit());
            decoded.incrementAndGet();
        }));
    }

    /**
     * One tick of the hardware: a surface lives while its view shows on the screen in front, and
     * each running preview gives a picture.
     */
    static void tick(Activity top) {
        List<SurfaceView> views = new ArrayList<>();
        if (!top.isFinishing()) find(top.getWindow().getDecorView(), views);
        for (SurfaceView view : views) {
            if (view.isShown() && surfaces.add(view)) {
                for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(view.getHolder());
            }
        }
        for (SurfaceView view : new ArrayList<>(surfaces)) {
            if (!view.isShown() || !views.contains(view)) {
                surfaces.remove(view);
                for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) c.surfaceDestroyed(view.getHolder());
            }
        }
        tick++;
        for (Camera camera : cameras.keySet()) {
            DeviceVideo shadow = (DeviceVideo) shadowOf(camera);
            if (shadow.isReleased()) cameras.remove(camera);
            else if (shadow.isPreviewing()) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                byte[] picture = new byte[size.width * size.height * 3 / 2];
                Arrays.fill(picture, (byte) (16 + tick % 200));
                shadow.invokePreviewCallback(picture);
            }
        }
    }

    /** The facing of the camera now previewing, for the console's report; null when none is. */
    static String previewing() {
        for (Map.Entry<Camera, Integer> camera : cameras.entrySet()) {
            if (shadowOf(camera.getKey()).isPreviewing() && !shadowOf(camera.getKey()).isReleased()) {
                return camera.getValue() == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back";
            }
        }
        return null;
    }

    private static void find(View view, List<SurfaceView> found) {
        if (view instanceof SurfaceView) found.add((SurfaceView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /**
     * The phone's microphone (Robolectric's recorder writes nothing): a recording that stops holds
     * silence, as a WAV, for as long as it recorded, which the console's media decoder plays for its length.
     */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        private long started;

        @Implementation
        @Override
        protected void start() {
            super.start();
            started = SystemClock.elapsedRealtime();
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            // 8000 samples a second, 16 bits each
            int bytes = (int) (SystemClock.elapsedRealtime() - started) * 16;
            ByteBuffer wav = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN);
            wav.put("RIFF".getBytes()).putInt(36 + bytes).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                    .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                    .put("data".getBytes()).putInt(bytes);
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(wav.array());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The phone's media decoder (Robolectric's knows only what a test registers): a recording of
     * this phone's, the WAV its recorder writes for a video too, gives a grey picture as its frame,
     * and a WAV file, such as a voice note, lasts the length its header gives.
     */
    @Implements(MediaMetadataRetriever.class)
    public static class MediaMetadata extends ShadowMediaMetadataRetriever {
        private boolean recording;

        @Implementation
        @Override
        protected void setDataSource(FileDescriptor fd, long offset, long length) {
            super.setDataSource(fd, offset, length);
            ByteBuffer head = ByteBuffer.allocate(12);
            try {
                new FileInputStream(fd).getChannel().read(head, offset);
            } catch (IOException unreadable) {
                // no picture then
            }
            recording = new String(head.array(), 8, 4, StandardCharsets.US_ASCII).equals("WAVE");
        }

        @Implementation
        @Override
        protected Bitmap getFrameAtTime() {
            if (!recording) return super.getFrameAtTime();
            Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.GRAY);
            return frame;
        }

        @Implementation
        @Override
        protected String extractMetadata(int keyCode) {
            String value = super.extractMetadata(keyCode);
            Object source = ReflectionHelpers.getField(this, "dataSource");
            if (value != null || keyCode != MediaMetadataRetriever.METADATA_KEY_DURATION || source == null) {
                return value;
            }
            int millis = ConsoleSession.wavMillis(ReflectionHelpers.getField(source, "dataSource"));
            return millis > 0 ? String.valueOf(millis) : null;
        }
    }
}
