package com.elvalio.itelmobiledialer.video.frame;

import static org.junit.Assert.assertArrayEquals;

import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.signalling.session.RtpSession;
import com.elvalio.itelmobiledialer.video.encoding.EncodedFrame;
import com.elvalio.itelmobiledialer.video.player.VideoPlayer;
import com.elvalio.itelmobiledialer.video.stream.packetizer.H264Packetizer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The receive side of the app's own H.264 RTP stream, on the call's shared video socket. */
@RunWith(RobolectricTestRunner.class)
public class H264SessionControllerTest {
    private final Player player = new Player();
    private H264SessionController controller;

    @Before
    public void bind() throws Exception {
        RtpSession.sharedSocket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        RtpSession.defaultAddress = (InetSocketAddress) RtpSession.sharedSocket.getLocalSocketAddress();
        controller = new H264SessionController(player);
        controller.start();
    }

    @After
    public void close() {
        controller.stop("test");
        RtpSession.sharedSocket.close();
        RtpSession.sharedSocket = null;
        CallFrameGUIActivity.videoCallActive = false;
    }

    @Test
    public void unitFragmentedByThePacketizerIsRebuiltWhole() throws Exception {
        CallFrameGUIActivity.videoCallActive = true;
        LinkedBlockingQueue<EncodedFrame> queue = new LinkedBlockingQueue<>();
        new Thread(new H264Packetizer(queue)).start();
        EncodedFrame frame = new EncodedFrame(0);
        frame.data = new byte[3000];
        Arrays.fill(frame.data, (byte) 9);
        frame.data[0] = 0x65;
        frame.timestamp = System.currentTimeMillis();
        queue.put(frame);
        assertArrayEquals(withStartCode(frame.data), player.next());
    }

    @Test
    public void lostFuAFragmentDropsItsUnit() throws Exception {
        try (DatagramSocket peer = new DatagramSocket()) {
            send(peer, 1, false, 0x7C, 0x85, 1, 2); // FU-A start of an IDR unit
            send(peer, 3, true, 0x7C, 0x45, 5, 6); // its end; fragment 2 was lost
            send(peer, 4, true, 0x41, 7, 8); // the next (single NAL) frame
        }
        assertArrayEquals(new byte[] {0, 0, 0, 1, 0x41, 7, 8}, player.next());
    }

    private static void send(DatagramSocket peer, int sequence, boolean marker, int... payload) throws Exception {
        byte[] p = new byte[12 + payload.length];
        p[0] = (byte) 0x80;
        p[1] = (byte) ((marker ? 0x80 : 0) | 99);
        p[3] = (byte) sequence;
        for (int i = 0; i < payload.length; i++) {
            p[12 + i] = (byte) payload[i];
        }
        peer.send(new DatagramPacket(p, p.length, RtpSession.defaultAddress));
    }

    private static byte[] withStartCode(byte[] nal) {
        byte[] unit = new byte[nal.length + 4];
        unit[3] = 1;
        System.arraycopy(nal, 0, unit, 4, nal.length);
        return unit;
    }

    /** A player that only keeps what it is handed. */
    private static final class Player extends VideoPlayer {
        Player() {
            super(264, RuntimeEnvironment.getApplication());
        }

        byte[] next() throws InterruptedException {
            return frameQueue.poll(5, TimeUnit.SECONDS).getData();
        }

        @Override
        public void run() {
        }
    }
}
