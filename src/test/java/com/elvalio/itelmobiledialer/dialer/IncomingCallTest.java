package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.elvalio.itelmobiledialer.dialogues.AlertDialogActivity;
import com.elvalio.itelmobiledialer.media.MediaDataPlayer;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.itelmobiledialer.testing.SwitchPeer;
import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.signalling.session.SessionRegistry;
import com.elvalio.pbxdialer.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Incoming half: B (1002) calls A, the call screen rings, and A answers or declines, or B gives up. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
    private Engine engine;
    private final String callId = "in" + System.nanoTime();
    private String toTag;
    private CallFrameGUIActivity screen;

    @Before
    public void setUp() throws Exception {
        engine = new Engine().start();
        shadowOf(engine.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA);
        assertEquals(200, engine.bob.register());
    }

    @After
    public void tearDown() throws Exception {
        engine.close();
    }

    /** B's INVITE reaches A, A answers 180 and the call screen opens in its incoming mode. */
    private void ring() throws Exception {
        engine.bob.invite("1001", callId, 40000);
        String ringing = engine.bob.awaitReplyText("INVITE", 5000);
        assertTrue(ringing, ringing.startsWith("SIP/2.0 180"));
        String to = SwitchPeer.header(ringing, "To");
        toTag = to.substring(to.indexOf("tag=") + 4);
        Intent[] opened = new Intent[1];
        Engine.await(() -> (opened[0] = shadowOf(engine.app).getNextStartedActivity()) != null);
        assertEquals("incoming", opened[0].getStringExtra("from_dialer"));
        screen = Robolectric.buildActivity(CallFrameGUIActivity.class, opened[0]).setup().get();
        // the call screen names the caller (no contact of that number: its number)
        assertEquals("1002", screen.callInfoViews.get(callId).nameView.getText().toString());
    }

    /** A answers: its 200 OK (with the switch's relay port for B's audio) is acknowledged and the call connects. */
    private String answer() throws Exception {
        screen.findViewById(R.id.accept_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String ok = engine.bob.awaitReplyText("INVITE", 5000);
        assertTrue(ok, ok.startsWith("SIP/2.0 200") && ok.contains("m=audio "));
        engine.bob.callRequest("ACK", "1001", callId, toTag);
        // the duration ticker starts before the media and its "Connected" status: wait for both
        Engine.await(() -> screen.callInfoViews.get(callId) != null
                && screen.findViewById(R.id.endcall_button_space).getVisibility() == View.VISIBLE
                && screen.callInfoViews.get(callId).statusView.getText().toString().matches("00:0\\ds"));
        return ok;
    }

    /** B's voice (PCMU, two 10 ms frames a packet) through the switch's relay, which A plays and records. */
    private void speak(String ok) throws Exception {
        int relay = Integer.parseInt(ok.replaceAll("(?s).*m=audio (\\d+).*", "$1"));
        try (DatagramSocket voice = new DatagramSocket()) {
            for (int seq = 1; seq <= 25; seq++) {
                byte[] packet = new byte[12 + 160];
                packet[0] = (byte) 0x80;
                packet[3] = (byte) seq;
                java.util.Arrays.fill(packet, 12, packet.length, (byte) 0x7f);
                voice.send(new DatagramPacket(packet, packet.length, InetAddress.getLoopbackAddress(), relay));
                Thread.sleep(20);
            }
        }
        Engine.await(() -> !MediaDataPlayer.recordedBlocks.isEmpty());
    }

    @Test
    public void acceptedIncomingCallConnectsWithTimerAndIsLoggedWhenPeerHangsUp() throws Exception {
        // "record all calls" stored by an earlier run of the app: this process has not captured yet
        engine.app.getSharedPreferences("PBXDialer", 0).edit().putBoolean("recording_of_all_calls", true).commit();
        SipProvider.capturing = false;
        ring();
        String ok = answer();
        // connected: the in-call controls replace accept / decline
        assertTrue(screen.findViewById(R.id.endcall_button_space).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.accept_decline_button_space).getVisibility() != View.VISIBLE);

        // the setting records from the start; the toggle turns it off and on again; B's voice (PCMU,
        // two 10 ms frames a packet) through the switch's relay is played and recorded
        Engine.await(() -> SipProvider.capturing);
        screen.findViewById(R.id.record_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.record_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        speak(ok);
        // Record stopped before the end: what it captured is still the call's recording, offered to the mailer
        screen.findViewById(R.id.record_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String[] mailed = new String[1];
        LocalBroadcastManager.getInstance(engine.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mailed[0] = intent.getStringExtra("recorded_file_path");
            }
        }, new IntentFilter("CALL_RECORDING_SEND_ACTION"));

        engine.bob.callRequest("BYE", "1001", callId, toTag);
        assertEquals(200, engine.bob.awaitStatus("BYE", 5000));
        Engine.await(() -> screen.isFinishing() && mailed[0] != null);
        assertEquals("1", Engine.query("SELECT type FROM log WHERE number=? ORDER BY rowid DESC", "1002"));
        assertEquals(mailed[0], Engine.query("SELECT call_recorded_file_path FROM log WHERE number=? ORDER BY rowid DESC", "1002"));
        assertTrue(new File(mailed[0]).length() > 44);
        // the recording ended with the call: the next call is recorded only if the setting says so
        assertFalse(SipProvider.capturing);
    }

    /**
     * In a recorded call, a call added to a busy number (B, in this call) is refused 486:
     * the running call keeps its screen and timer, the busy popup stays in front of the added call's
     * screen, which closes, and the refused call's log row takes none of the running call's recording.
     */
    @Test
    public void busyAddedCallLeavesTheRunningCallItsScreenAndItsRecording() throws Exception {
        ring();
        String ok = answer();
        screen.findViewById(R.id.record_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        speak(ok);
        engine.broadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("addcall", "1002"));
        Intent[] started = new Intent[2];
        Engine.await(() -> {
            for (Intent i; (i = shadowOf(engine.app).getNextStartedActivity()) != null; ) {
                started[i.getComponent().getClassName().endsWith("AlertDialogActivity") ? 0 : 1] = i;
            }
            return started[0] != null && started[1] != null
                    && SessionRegistry.getInstance().findSession(started[1].getStringExtra("callid")) == null;
        });
        AlertDialogActivity popup = Robolectric.buildActivity(AlertDialogActivity.class, started[0]).setup().get();
        CallFrameGUIActivity added = Robolectric.buildActivity(CallFrameGUIActivity.class, started[1]).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(engine.app.getString(R.string.number_is_busy_now), ((TextView) popup.findViewById(R.id.alert_message)).getText().toString());
        assertFalse(popup.isFinishing());
        assertTrue(added.isFinishing());
        assertFalse(screen.isFinishing());
        String timer = screen.callInfoViews.get(callId).statusView.getText().toString();
        assertTrue(timer, timer.matches("00:\\d\\ds"));
        assertEquals("", Engine.query("SELECT call_recorded_file_path FROM log WHERE number=? ORDER BY rowid DESC", "1002"));

        engine.bob.callRequest("BYE", "1001", callId, toTag);
        Engine.await(screen::isFinishing);
        assertTrue(new File(Engine.query("SELECT call_recorded_file_path FROM log WHERE number=? ORDER BY rowid DESC", "1002")).length() > 44);
        assertFalse(SipProvider.capturing);
    }

    @Test
    public void callerCancellingWhileRingingClosesTheScreenAndLogsAMissedCall() throws Exception {
        ring();
        engine.bob.callRequest("CANCEL", "1001", callId, toTag);
        assertEquals(200, engine.bob.awaitStatus("CANCEL", 5000));
        Engine.await(screen::isFinishing);
        assertEquals("2", Engine.query("SELECT type FROM log WHERE number=? ORDER BY rowid DESC", "1002"));
    }

    @Test
    public void decliningEndsTheCallAtTheCaller() throws Exception {
        ring();
        screen.findViewById(R.id.decline_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String end = engine.bob.awaitReplyText("INVITE", 5000);
        assertTrue(end, end.startsWith("SIP/2.0 603"));
        assertEquals(callId, SwitchPeer.header(end, "Call-ID"));
        Engine.await(screen::isFinishing);
    }
}
