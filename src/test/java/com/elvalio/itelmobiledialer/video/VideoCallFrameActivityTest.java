package com.elvalio.itelmobiledialer.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.elvalio.itelmobiledialer.customview.CameraController;
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.signalling.session.RtpSession;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.itelmobiledialer.testing.SwitchPeer;
import com.elvalio.pbxdialer.R;
import com.karumi.dexter.DexterActivity;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodec.CodecConfig;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

/**
 * A (the app) places a video call to B through the switch replacement; B's end is the
 * test's socket, which answers with a video SDP and echoes the video RTP back. Robolectric's
 * camera gives the frames, its MediaCodec stand-ins encode (to one fixed IDR unit) and decode;
 * packetizing, RTP, the relay and the session controller run for real.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallFrameActivityTest {
    /** What the stand-in encoder gives for any frame: an IDR unit too big for one packet (FU-A). */
    private static final byte[] UNIT = new byte[2500];

    @Test
    public void videoCallSendsEncodedFramesThroughTheSwitchAndPlaysTheEchoUntilHangUp() throws Exception {
        UNIT[3] = 1;
        UNIT[4] = 0x65;
        Arrays.fill(UNIT, 5, UNIT.length, (byte) 7);
        List<byte[]> decoded = new CopyOnWriteArrayList<>();
        ShadowMediaCodec.addEncoder("video/avc", new CodecConfig(640 * 480 * 3 / 2, 4096, (in, out) -> {
            in.position(in.limit());
            out.put(UNIT);
        }));
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("stand-in.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 640, 480))
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build())
                .build());
        ShadowMediaCodec.addDecoder("video/avc", new CodecConfig(65536, 16, (in, out) -> {
            byte[] unit = new byte[in.remaining()];
            in.get(unit);
            decoded.add(unit);
        }));
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, front);
        ShadowCamera.addCameraInfo(1, back);

        try (Engine e = new Engine().start(); DatagramSocket media = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            e.bob.register();
            Engine.await(() -> VideoCodecConfig.codecChecked);
            DatagramSocket sip = ReflectionHelpers.getField(e.bob, "socket");
            List<byte[]> rtp = new CopyOnWriteArrayList<>();
            Thread echo = new Thread(() -> echo(media, rtp));
            echo.setDaemon(true);
            echo.start();

            // A: the video call button's command. The ongoing-call notification that opens the
            // ringing screen shares its id with the outgoing-call one posted right after it, so the
            // screen is opened here as that notification's intent opens it.
            e.broadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("startvideocall", "1002"));
            Robolectric.buildActivity(OutgoingVideoCallerAcitivity.class,
                    new Intent(e.app, OutgoingVideoCallerAcitivity.class).putExtra("number", "1002")).setup();

            // B answers with its audio and video ports
            String invite = awaitRequest(sip, "INVITE");
            assertTrue(invite.contains("m=video "));
            String sdp = "v=0\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\nm=audio " + media.getLocalPort() + " RTP/AVP 0 101\r\n"
                    + "m=video " + media.getLocalPort() + " RTP/AVP 99\r\na=rtpmap:99 h264/90000\r\n";
            send(sip, e, "SIP/2.0 200 OK\r\nVia: " + SwitchPeer.header(invite, "Via") + "\r\nFrom: " + SwitchPeer.header(invite, "From")
                    + "\r\nTo: " + SwitchPeer.header(invite, "To") + ";tag=7771002\r\nCall-ID: " + SwitchPeer.header(invite, "Call-ID")
                    + "\r\nCSeq: 1 INVITE\r\nContact: <sip:1002@127.0.0.1:" + sip.getLocalPort()
                    + ">\r\nContent-Type: application/sdp\r\nContent-Length: " + sdp.length() + "\r\n\r\n" + sdp);

            // the accepted call moves the ringing screen on to the video screen
            Intent started = awaitStarted(e, VideoCallFrameActivity.class);
            assertTrue(started.getStringExtra("codec_type").equals("264"));
            VideoCallFrameActivity screen = Robolectric.buildActivity(VideoCallFrameActivity.class, started).setup().get();
            com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity.videoCallActive = true;
            created(screen.remotePlayerView);
            created(VideoCallFrameActivity.localPreviewView);
            Camera camera = ReflectionHelpers.getStaticField(CameraController.class, "camera");
            for (int i = 0; i < 3; i++) {
                shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
            }

            // B got A's frame as FU-A fragments of payload type 99; its echo reached A's decoder whole
            Engine.await(() -> !decoded.isEmpty());
            assertTrue(rtp.size() >= 3 && (rtp.get(0)[1] & 0x7F) == 99 && (rtp.get(0)[12] & 0x1F) == 28);
            assertArrayEquals(UNIT, decoded.get(0));

            int before = ShadowCamera.getLastOpenedCameraId();
            screen.findViewById(R.id.cameraSwitchButton).performClick();
            assertNotEquals(before, ShadowCamera.getLastOpenedCameraId());

            screen.findViewById(R.id.endcall_button).performClick();
            assertNotNull(awaitRequest(sip, "BYE"));
            Engine.await(() -> RtpSession.sharedSocket == null);
        } finally {
            com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity.videoCallActive = false;
        }
    }

    /**
     * The call screen of a video call asks for the camera through Dexter's prompt; the prompt stays
     * in front of the call screen, and a first refusal ends the call.
     */
    @Test
    public void refusingTheCameraOnceEndsTheVideoCall() throws Exception {
        try (Engine e = new Engine().start()) {
            e.bob.register();
            shadowOf(e.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE);
            e.broadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("startvideocall", "1002"));
            assertNotNull(e.bob.awaitRequest("INVITE", 20000));
            CallFrameGUIActivity screen = Robolectric.buildActivity(CallFrameGUIActivity.class, awaitStarted(e, CallFrameGUIActivity.class)).setup().get();
            Activity prompt = Robolectric.buildActivity(DexterActivity.class, awaitStarted(e, DexterActivity.class)).setup().get();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            for (Intent started; (started = shadowOf(e.app).getNextStartedActivity()) != null; ) {
                assertNotEquals(CallFrameGUIActivity.class.getName(), started.getComponent() == null ? "" : started.getComponent().getClassName());
            }

            ShadowActivity.PermissionsRequest asked = shadowOf(prompt).getLastRequestedPermission();
            assertArrayEquals(new String[] {Manifest.permission.CAMERA}, asked.requestedPermissions);
            shadowOf(e.app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
            prompt.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue(screen.isFinishing());
            assertNotNull(e.bob.awaitRequest("BYE", 20000));
        }
    }

    private static void echo(DatagramSocket media, List<byte[]> rtp) {
        byte[] buffer = new byte[2048];
        while (!media.isClosed()) {
            DatagramPacket p = new DatagramPacket(buffer, buffer.length);
            try {
                media.receive(p);
                if ((buffer[0] & 0xC0) == 0x80 && (buffer[1] & 0x7F) == 99) {
                    rtp.add(Arrays.copyOf(buffer, p.getLength()));
                    media.send(new DatagramPacket(buffer, p.getLength(), p.getSocketAddress()));
                }
            } catch (Exception ignored) {
            }
        }
    }

    private static void created(SurfaceView view) {
        SurfaceHolder holder = view.getHolder();
        for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(holder);
        }
    }

    private static String awaitRequest(DatagramSocket sip, String method) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            DatagramPacket p = new DatagramPacket(new byte[65535], 65535);
            try {
                sip.receive(p);
            } catch (java.net.SocketTimeoutException timeout) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                continue;
            }
            String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.ISO_8859_1);
            if (text.startsWith(method + " ")) {
                return text;
            }
        }
        return null;
    }

    private static void send(DatagramSocket sip, Engine e, String text) throws Exception {
        byte[] data = text.getBytes(StandardCharsets.ISO_8859_1);
        sip.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), e.servers.switchServer.port()));
    }

    private static Intent awaitStarted(Engine e, Class<? extends Activity> activity) throws InterruptedException {
        Intent[] found = new Intent[1];
        Engine.await(() -> {
            for (Intent i; (i = shadowOf(e.app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
