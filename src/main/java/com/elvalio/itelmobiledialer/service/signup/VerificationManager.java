/*
 * Runs a two-step phone or email verification against a signup server by exchanging UDP packets
 * through the SipProvider channel, then reports the outcome as local broadcasts. Step one
 * (sendPhoneVerification) sends a status request; when the server answers with a nonce and no
 * status, handleResponse replies with a packet carrying a digest of nonce, username and password
 * plus the target. Step two (sendVerificationCode) sends the same fields plus the received code.
 * Both steps replace the shared VerificationState and start a StatusPoller thread that resends
 * until a status arrives. handleResponse and the poller's final check both lock this manager.
 */
package com.elvalio.itelmobiledialer.service.signup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.HexDigest;

import java.net.DatagramPacket;

public final class VerificationManager implements com.elvalio.itelmobiledialer.service.mute.VerificationCallback {
    private Context context;
    /**
     * One receiver instance is kept so that unregister removes exactly the object that register
     * added.
     */
    private BroadcastReceiver receiver = new VerificationReceiver(this);
    /**
     * Must be set through setChannel before either send method runs; a null channel throws there
     * and ends up as a NETWORK_PROBLEM_ACTION broadcast.
     */
    private SipProvider channel;
    /**
     * Holds the current poller thread, which handleResponse interrupts once a final status
     * arrives.
     */
    private Thread thread;

    public VerificationManager(Context context) {
        this.context = context;
    }

    public final void setChannel(SipProvider channel) {
        this.channel = channel;
    }

    public final void register() {

        IntentFilter filter = new IntentFilter();
        filter.addAction("PHONE_OR_EMAIL_VERIFICATION_FIRST_ACTION");
        filter.addAction("PHONE_OR_EMAIL_VERIFICATION_SECOND_ACTION");

        // The filter takes only the two request actions, not the status actions this class
        // broadcasts, so the receiver does not hear its own results.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public final void unregister() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    // Header: message type in bytes 0-1, total length in bytes 2-3, then the account attribute
    public final int buildStatusRequest(byte[] data) {
        data[0] = 0x00;
        data[1] = 0x2D;
        // Writing starts at offset 8: 4 header bytes, then the 2-byte attribute type 1 and the
        // 2-byte attribute length before the username bytes.
        int length = 8;
        data[4] = 0;
        data[5] = 1;
        // The context must be a DialerService; any other Context fails this cast.
        byte[] accountbytes = ((DialerService) context).getUsername().getBytes();
        data[6] = 0;
        data[7] = (byte) accountbytes.length;
        for (int i = 0; i < accountbytes.length; ++i) {
            data[length++] = accountbytes[i];
        }
        // Total length is written big-endian into bytes 2-3; a 5-byte username gives 8 + 5 = 13,
        // so data[2] = 0 and data[3] = 13.
        data[2] = (byte) ((length >> 8) & 0xFF);
        data[3] = (byte) length;

        return length;
    }

    /**
     * Starts with the same header and account attribute as buildStatusRequest, then appends
     * attributes for the nonce, the password digest and the target, each as a 2-byte type, a
     * 2-byte length and the bytes.
     */
    private int buildPhoneVerifyPacket(byte[] data, String nonce, String target, int type) {
        data[0] = 0x00;
        data[1] = 0x2D;
        int length = 8;
        data[4] = 0;
        data[5] = 1;
        byte[] accountbytes = ((DialerService) context).getUsername().getBytes();
        data[6] = 0;
        data[7] = (byte) accountbytes.length;
        for (int i = 0; i < accountbytes.length; ++i) {
            data[length++] = accountbytes[i];
        }

        // password nonce attribute
        data[length++] = 0;
        data[length++] = 5;
        byte[] nonceBytes = nonce.getBytes();
        data[length++] = 0;
        data[length++] = (byte) nonceBytes.length;
        for (int i = 0; i < nonceBytes.length; ++i) {
            data[length++] = nonceBytes[i];
        }

        // password digest attribute
        data[length++] = 0;
        data[length++] = 2;

        ByteArray digest = new ByteArray(100), digestInput = new ByteArray(
                100);
        // The digest input is the nonce, then the username, then the password, joined in that
        // order; HexDigest writes the result as hex text, which is then sent as the digest
        // attribute's bytes.
        digestInput.append(nonce).append(((DialerService) context).getUsername())
                .append(((DialerService) context).getPassword());
        HexDigest.appendDigestHex(digest, digestInput);
        byte[] digestBytes = digest.getBytes();
        data[length++] = 0;
        data[length++] = (byte) digestBytes.length;
        for (int i = 0; i < digestBytes.length; ++i) {
            data[length++] = digestBytes[i];
        }

        // target attribute: phone or email
        if (type == 0) {
            data[length++] = 0;
            data[length++] = 0x27;
        } else {
            data[length++] = 0;
            data[length++] = 0x26;
        }

        byte[] userNameBytes = target.getBytes();
        data[length++] = 0;
        data[length++] = (byte) userNameBytes.length;
        for (int i = 0; i < userNameBytes.length; ++i) {
            data[length++] = userNameBytes[i];
        }

        data[2] = (byte) ((length >> 8) & 0xFF);
        data[3] = (byte) length;

        return length;
    }

    /**
     * Builds the step-two packet: message type 0x2f instead of 0x2D, the same account, nonce,
     * digest and target attributes as buildPhoneVerifyPacket, and one more attribute for the code.
     * The poller calls it again with the saved state to resend.
     */
    public final int buildCodeVerifyPacket(byte[] data, String nonce, String target, String code, int type) {
        data[0] = 0x00;
        data[1] = 0x2f;
        int length = 8;
        data[4] = 0;
        data[5] = 1;
        byte[] accountbytes = ((DialerService) context).getUsername().getBytes();
        data[6] = 0;
        data[7] = (byte) accountbytes.length;
        for (int i = 0; i < accountbytes.length; ++i) {
            data[length++] = accountbytes[i];
        }

        // password nonce attribute
        data[length++] = 0;
        data[length++] = 5;
        byte[] nonceBytes = nonce.getBytes();
        data[length++] = 0;
        data[length++] = (byte) nonceBytes.length;
        for (int i = 0; i < nonceBytes.length; ++i) {
            data[length++] = nonceBytes[i];
        }

        // password digest attribute
        data[length++] = 0;
        data[length++] = 2;

        ByteArray digest = new ByteArray(100), digestInput = new ByteArray(
                100);
        digestInput.append(nonce).append(((DialerService) context).getUsername())
                .append(((DialerService) context).getPassword());
        HexDigest.appendDigestHex(digest, digestInput);
        byte[] digestBytes = digest.getBytes();
        data[length++] = 0;
        data[length++] = (byte) digestBytes.length;
        for (int i = 0; i < digestBytes.length; ++i) {
            data[length++] = digestBytes[i];
        }

        // target attribute: phone or email
        if (type == 0) {
            data[length++] = 0;
            data[length++] = 0x27;
        } else {
            data[length++] = 0;
            data[length++] = 0x26;
        }

        byte[] userNameBytes = target.getBytes();
        data[length++] = 0;
        data[length++] = (byte) userNameBytes.length;
        for (int i = 0; i < userNameBytes.length; ++i) {
            data[length++] = userNameBytes[i];
        }


        // verification code attribute
        if (type == 0) {// phone
            // The code attribute type follows the same type switch as the target, so a phone
            // target is always paired with the phone code attribute.
            data[length++] = 0;
            data[length++] = 0x29;
        } else {// email
            data[length++] = 0;
            data[length++] = 0x28;
        }

        byte[] codeBytes = code.getBytes();
        data[length++] = 0;
        data[length++] = (byte) codeBytes.length;
        for (int i = 0; i < codeBytes.length; ++i) {
            data[length++] = codeBytes[i];
        }

        data[2] = (byte) ((length >> 8) & 0xFF);
        data[3] = (byte) length;

        return length;
    }

    /**
     * Step one sends only the status request; the nonce in the server's answer makes
     * handleResponse send the actual verify packet.
     */
    public final void sendPhoneVerification(String phone, int type) {
        try {
            // A fresh state replaces any earlier one, so a reply or poller belonging to an earlier
            // request reads this new state.
            state = new VerificationState();
            state.target = phone;
            state.kind = 1;
            state.requestType = type;

            Log.v("SignupManager", "sendPhoneVerificationRequest");

            byte[] data = new byte[1000];
            int length = buildStatusRequest(data);
            DatagramPacket packet = new DatagramPacket(data, length);
            packet.setSocketAddress(channel.autoSignupAddress);
            channel.sendSignupPacket(packet);
            // The poller starts only after the first send succeeds; if anything above throws, no
            // poller runs and the catch reports a network problem instead.
            statusPoller = new StatusPoller();
            this.thread = new Thread(statusPoller);
            this.thread.start();

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception in building or sending, including a failed cast or a missing channel,
            // becomes a single NETWORK_PROBLEM_ACTION broadcast.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("NETWORK_PROBLEM_ACTION"));
        }
    }

    /**
     * Step two keeps nonce and code in the state so that the poller can rebuild and resend the
     * identical packet.
     */
    public final void sendVerificationCode(String target, String nonce, String code, int type) {
        try {
            state = new VerificationState();
            state.target = target;
            state.kind = 2;
            state.requestType = type;
            state.nonce = nonce;
            state.code = code;

            Log.v("SignupManager", "sendPhoneVerificationCodeRequest: " + nonce);

            byte[] data = new byte[1000];
            int length = buildCodeVerifyPacket(data, nonce, target, code, type);
            DatagramPacket packet = new DatagramPacket(data, length);
            packet.setSocketAddress(channel.autoSignupAddress);
            channel.sendSignupPacket(packet);
            statusPoller = new StatusPoller();
            this.thread = new Thread(statusPoller);
            this.thread.start();

        } catch (Exception e) {
            e.printStackTrace();
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("NETWORK_PROBLEM_ACTION"));
        }
    }

    /**
     * Written by the send methods, then read by handleResponse and by the poller thread.
     */
    private VerificationState state;
    private StatusPoller statusPoller;

    /**
     * Synchronized so that parsing a reply and the poller's final finished check cannot
     * interleave.
     */
    public final synchronized void handleResponse(byte[] data) {

        if (data == null || data.length < 4) {
            return;
        }
        // The header length is clamped to the real array size; a header claiming 300 bytes in a
        // 40-byte array parses only 40.
        int dataLength = Math.min(((data[2] & 0xFF) << 8) | (data[3] & 0xFF), data.length);
        int index = 4;
        String nonce = null;
        int status = -1;
        // Each attribute needs at least 4 bytes for its type and length; parsing stops when fewer
        // remain.
        while (index + 4 <= dataLength) {
            int attrib = ((data[index++] & 0xff) << 8) | (data[index++] & 0xff);
            int length = ((data[index++] & 0xff) << 8)
                    | (data[index++] & 0xff);
            // A declared length running past the data ends parsing, keeping whatever nonce or
            // status was already read.
            if (length > dataLength - index) {
                break;
            }

            if (attrib == 5 && length > 0) { // password nonce
                ByteArray nonceBA = new ByteArray(data, index, length);
                index += length;
                Log.v("SignupManager", "PASSWORD_NONCE: "
                        + nonceBA.toString());
                nonce = nonceBA.toString();
                state.nonce = nonce;

            } else if (attrib == 3 && length >= 2) { // Status
                // Reads the first two value bytes as a big-endian status; bytes 0x00 0x01 give
                // status 1.
                status = (data[index++] & 0xFF) << 8;
                status |= (data[index++] & 0xFF);
                state.status = status;
                Log.v("SignupManager", "Verification STATUS: " + status);

            } else {
                index += length;
            }
        }
        // A nonce without a status is the server's challenge for step one, answered with the
        // verify packet for the saved target and type.
        if (nonce != null && status == -1) {
            byte[] verifydata = new byte[1000];
            int verifyLength = buildPhoneVerifyPacket(verifydata, nonce, state.target, state.requestType);
            DatagramPacket verifyPacket = new DatagramPacket(verifydata,
                    verifyLength);
            verifyPacket.setSocketAddress(channel.autoSignupAddress);
            channel.sendSignupPacket(verifyPacket);
        } else if (nonce == null && status == 1) {
            // Setting finished under this lock keeps the poller from also sending
            // NETWORK_PROBLEM_ACTION when it wakes from the interrupt.
            statusPoller.finished = true;
            thread.interrupt();

            // The done flag lets only the first status-1 reply for this state send a broadcast;
            // repeated replies to resent packets only set done again.
            if (!state.done) {
                if (state.kind == 1) { // first step
                    Intent intent = new Intent("PHONE_OR_EMAIL_VERIFICATION_FIRST_STATUS_ACTION");
                    if (state.requestType == 0) {
                        intent.putExtra("PHONE_TO_VERIFY", state.target);
                    } else {
                        intent.putExtra("EMAIL_TO_VERIFY", state.target);
                    }
                    intent.putExtra("PHONE_OR_EMAIL_VERIFICATION_FIRST_STATUS", state.status);
                    // Only this branch adds the nonce, which the caller needs for step two.
                    intent.putExtra("PHONE_OR_EMAIL_VERIFICATION_NONCE", state.nonce);
                    intent.putExtra("PHONE_OR_EMAIL_VERIFICATION_REQUEST_TYPE", state.requestType);
                    LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
                } else if (state.kind == 2) { // second step
                    Intent intent = new Intent("PHONE_OR_EMAIL_VERIFICATION_SECOND_STATUS_ACTION");
                    if (state.requestType == 0) {
                        intent.putExtra("PHONE_TO_VERIFY", state.target);
                    } else {
                        intent.putExtra("EMAIL_TO_VERIFY", state.target);
                    }
                    intent.putExtra("PHONE_OR_EMAIL_VERIFICATION_SECOND_STATUS", state.status);
                    intent.putExtra("PHONE_OR_EMAIL_VERIFICATION_REQUEST_TYPE", state.requestType);
                    LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
                }
            }
            state.done = true;

        } else if (nonce == null && status == 0) {
            // Status 0 ends the exchange the same way as status 1 and also broadcasts, without the
            // nonce; any other status value sends nothing here.
            statusPoller.finished = true;
            thread.interrupt();

            if (!state.done) {
                if (state.kind == 1) { // first step
                    Intent intent = new Intent("PHONE_OR_EMAIL_VERIFICATION_FIRST_STATUS_ACTION");
                    if (state.requestType == 0) {
                        intent.putExtra("PHONE_TO_VERIFY", state.target);
                    } else {
                        intent.putExtra("EMAIL_TO_VERIFY", state.target);
                    }
                    intent.putExtra("PHONE_OR_EMAIL_VERIFICATION_FIRST_STATUS", state.status);
                    intent.putExtra("PHONE_OR_EMAIL_VERIFICATION_REQUEST_TYPE", state.requestType);
                    LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
                } else if (state.kind == 2) { // second step
                    Intent intent = new Intent("PHONE_OR_EMAIL_VERIFICATION_SECOND_STATUS_ACTION");
                    if (state.requestType == 0) {
                        intent.putExtra("PHONE_TO_VERIFY", state.target);
                    } else {
                        intent.putExtra("EMAIL_TO_VERIFY", state.target);
                    }
                    intent.putExtra("PHONE_OR_EMAIL_VERIFICATION_SECOND_STATUS", state.status);
                    intent.putExtra("PHONE_OR_EMAIL_VERIFICATION_REQUEST_TYPE", state.requestType);
                    LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
                }
            }

            state.done = true;
        }

    }

    /**
     * Resends the current request every 2 seconds, up to 5 times, while no status has arrived,
     * then reports a network problem unless handleResponse marked it finished.
     */
    private final class StatusPoller implements Runnable {
        /**
         * Set only by handleResponse while holding the manager's lock; read under the same lock at
         * the end of run.
         */
        public boolean finished;

        @Override
        public final void run() {
            boolean running = true;
            // Five 2-second sleeps allow about 10 seconds before giving up.
            for (int retry = 0; running && retry < 5; retry++) {
                try {
                    Thread.sleep(2000L);
                    // For kind 1 the status request is resent, which can again draw a nonce; for
                    // kind 2 the full code packet is rebuilt from the saved state.
                    if (state.status == -1) {
                        if (state.kind == 1) {
                            Log.v("SignupManager",
                                    "FetchMissingPhoneVerificationStatus type 1");
                            byte[] statusdata = new byte[1000];
                            int statusLength = buildStatusRequest(statusdata);
                            DatagramPacket statusPacket = new DatagramPacket(
                                    statusdata, statusLength);
                            statusPacket.setSocketAddress(channel.autoSignupAddress);
                            channel.sendSignupPacket(statusPacket);
                        }
                        if (state.kind == 2) {
                            Log.v("SignupManager",
                                    "FetchMissingPhoneVerificationStatus type 2");
                            byte[] statusdata = new byte[1000];
                            int statusLength = buildCodeVerifyPacket(statusdata, state.nonce, state.target, state.code, state.requestType);
                            DatagramPacket statusPacket = new DatagramPacket(statusdata, statusLength);
                            statusPacket.setSocketAddress(channel.autoSignupAddress);
                            channel.sendSignupPacket(statusPacket);
                        }
                    } else {
                        // A status has arrived; if it was neither 0 nor 1, finished stays false
                        // and the network-problem broadcast below still fires.
                        running = false;
                    }
                } catch (InterruptedException e) {
                    // The interrupt from handleResponse lands here during sleep and ends the loop
                    // early.
                    running = false;
                    e.printStackTrace();
                }
            }

            // Takes the same lock as handleResponse, so a reply that sets finished just before
            // this point suppresses the broadcast.
            synchronized (VerificationManager.this) {
                if (!finished) {
                    Intent intent = new Intent("NETWORK_PROBLEM_ACTION");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }

        }
    }

    /**
     * Holds the step-two arguments so that sendVerificationCode can be run as a Runnable, for
     * example on another thread.
     */
    public final class SecondRequestTask implements Runnable {
        int requestType;
        String target;
        String nonce;
        String code;

        public SecondRequestTask(String target, String nonce, String code, int requestType) {
            this.target = target;
            this.nonce = nonce;
            this.code = code;
            this.requestType = requestType;
        }

        @Override
        public final void run() {
            sendVerificationCode(this.target, this.nonce, this.code, this.requestType);
        }
    }

    /**
     * Holds the target and type so that sendPhoneVerification can be run as a Runnable.
     */
    public final class FirstRequestTask implements Runnable {
        int requestType;
        String target;

        public FirstRequestTask(String target, int requestType) {
            this.target = target;
            this.requestType = requestType;
        }

        @Override
        public final void run() {
            sendPhoneVerification(this.target, this.requestType);
        }
    }
}
