/*
 * Holds one call's media state. It picks an audio and a video port, binds the audio UDP socket,
 * creates the media sender and receiver, and writes the call's SDP. Session builds one in its
 * constructor and passes itself, so writeSdp can see whether a remote SDP has arrived, and setHold
 * hands the change back to the provider's holdCall. The static fields are shared by every call:
 * each new instance resets the packet counters and defaultAddress, and setHold bumps the SDP
 * version. shutdown closes the socket before stopping the sender and receiver.
 */
package com.elvalio.itelmobiledialer.signalling.session;

import android.util.Log;

import com.elvalio.itelmobiledialer.media.MediaReceiver;
import com.elvalio.itelmobiledialer.media.MediaState;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.itelmobiledialer.video.VideoCodecConfig;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class RtpSession {
    /**
     * Origin version in every SDP written. setHold increments it, so a re-INVITE carries a higher
     * version than the previous offer.
     */
    public static volatile int sdpSessionVersion = 264;
    public static volatile DatagramSocket sharedSocket;
    public static volatile InetSocketAddress defaultAddress;
    /**
     * Shared by all calls and zeroed whenever a new RtpSession is built.
     */
    public static int sentCount, receivedCount;
    private volatile boolean active;
    public int callType = 0;
    public int dtmfPayloadType;
    public volatile int codec, payloadType;
    public volatile boolean onHold, recording;
    /** Set or cleared by the service's flag tasks before they send an INVITE payload. */
    public int flag;
    public int localRtpPort = 0;
    public int rtcpPort = 0;
    public int videoPort = 0;
    public MediaState sender;
    public MediaReceiver receiver;
    public int rtpPort = 0;
    public volatile InetSocketAddress remoteRtpAddress;
    /**
     * Stays 0 until a packet arrives from one of keepAliveTargets, then becomes 1 (see
     * confirmRemoteAddress).
     */
    public volatile int remoteLearned;
    public long lastPacketTime;
    public int rtpState;
    public ByteArray cipherKey = new ByteArray(16);
    public volatile boolean encrypted;
    public volatile DatagramSocket socket = null;
    public List<InetSocketAddress> remoteAddresses = new ArrayList<InetSocketAddress>();
    public List<InetSocketAddress> keepAliveTargets = new ArrayList<InetSocketAddress>();
    public Session session;
    private SipProvider provider;

    public RtpSession(SipProvider provider, Session session) {
        this.provider = provider;
        this.session = session;
        dtmfPayloadType = 101;
        this.codec = DialerService.defaultCodec;
        this.payloadType = this.codec;

        do {
            // Audio port in 4000-4999, redrawn if it equals the SIP port. Example: a random value
            // of 123456 gives 456 + 4000 = 4456.
            this.rtpPort = DialerUtils.randomNonNegativeInt() % 1000 + 4000;
        } while (this.rtpPort == this.provider.localPort);

        do {
            // Video port in 20000-29999, distinct from the SIP and audio ports; it is not bound
            // here.
            this.videoPort = DialerUtils.randomNonNegativeInt() % 10000 + 20000;
        } while (this.videoPort == this.provider.localPort || this.videoPort == this.rtpPort);

        // bind to the next free port if the chosen one is taken
        while (this.socket == null) {
            try {
                this.socket = new DatagramSocket(this.rtpPort);
            } catch (SocketException e) {
                this.rtpPort++;
            }
        }
        RtpSession.receivedCount = 0;
        RtpSession.sentCount = 0;
        this.remoteRtpAddress = new InetSocketAddress(0);
        defaultAddress = new InetSocketAddress(0);
        this.remoteLearned = 0;
        this.rtpState = 0;
        this.lastPacketTime = 0;
        this.sender = new MediaState(this.provider, this);
        this.receiver = new MediaReceiver(this.provider, this);
    }

    public final void shutdown() {
        // Closing the socket first also ends any receive blocked on it. Each part is released once
        // and nulled, so a repeated call does nothing more.
        if (this.socket != null) {
            this.socket.close();
            this.socket = null;
        }
        if (this.sender != null) {
            this.sender.stopRunning();
            this.sender.release();
            this.sender = null;
        }
        if (this.receiver != null) {
            this.receiver.stopReceiving();
            this.receiver.release();
            this.receiver = null;
        }
    }

    public final void writeSdp(ByteArray data, boolean appendLineId, boolean appendChar) {
        data.append("v=0\r\n");
        data.append("o=- 22469580 ").append(sdpSessionVersion).append(" IN IP4 ");
        data.append(provider.localHost);
        data.append("\r\n");
        data.append("s=").append(provider.userAgent).append("\r\n");
        data.append("c=IN IP4 ");
        if (appendLineId) {
            data.append("0.0.0.0").append("\r\n");
        } else {
            data.append(provider.localHost).append("\r\n");
        }

        data.append("t=0 0\r\n");

        data.append("m=audio ");
        data.append(rtpPort);


        // Both branches match except for opus: once a remote SDP is present, payloadType is
        // advertised instead of 120. Only the codec values listed here produce a format list.
        if (session.remoteSdp != null) {
            if (codec == 120) { // opus/48000/2
                data.append(" RTP/AVP ").append(payloadType).append(" 101").append("\r\n");
                data.append("a=rtpmap:").append(payloadType).append(" opus/48000/2").append("\r\n");
                data.append("a=fmtp:").append(payloadType).append(" usedtx=1").append("\r\n");
            }
            else if (codec == 9818) { // PCMAG729/8000
                data.append(" RTP/AVP 9818 101").append("\r\n");
                data.append("a=rtpmap:9818 PCMAG729/8000").append("\r\n");
            }else if(codec == 9018){
                data.append(" RTP/AVP 9018 101").append("\r\n");
                data.append("a=rtpmap:9018 PCMUG729/8000").append("\r\n");
            } else if (codec == 8) {    //PCMA/8000
                data.append(" RTP/AVP 8 101").append("\r\n");
                data.append("a=rtpmap:8 PCMA/8000").append("\r\n");
            } else if (codec == 0) {    //PCMU/8000
                data.append(" RTP/AVP 0 101").append("\r\n");
                data.append("a=rtpmap:0 PCMU/8000").append("\r\n");
            } else if (codec == 18) {    //G729/8000
                data.append(" RTP/AVP 18 101").append("\r\n");
                // An audioSetting of 0 names the codec G729a; any other value names it G729.
                if(SipProvider.getStunInfo().audioSetting != 0)
                    data.append("a=rtpmap:18 G729/8000").append("\r\n");
                else
                    data.append("a=rtpmap:18 G729a/8000").append("\r\n");
            }
        } else {
            if (codec == 120) { // opus/48000/2
                data.append(" RTP/AVP 120 101").append("\r\n");
                data.append("a=rtpmap:120 opus/48000/2").append("\r\n");
                data.append("a=fmtp:120 usedtx=1").append("\r\n");
            }
            else if (codec == 9818) { // PCMAG729/8000
                data.append(" RTP/AVP 9818 101").append("\r\n");
                data.append("a=rtpmap:9818 PCMAG729/8000").append("\r\n");
            }else if(codec == 9018){
                data.append(" RTP/AVP 9018 101").append("\r\n");
                data.append("a=rtpmap:9018 PCMUG729/8000").append("\r\n");
            } else if (codec == 8) {    //PCMA/8000
                data.append(" RTP/AVP 8 101").append("\r\n");
                data.append("a=rtpmap:8 PCMA/8000").append("\r\n");
            } else if (codec == 0) {    //PCMU/8000
                data.append(" RTP/AVP 0 101").append("\r\n");
                data.append("a=rtpmap:0 PCMU/8000").append("\r\n");
            } else if (codec == 18) {    //G729/8000
                data.append(" RTP/AVP 18 101").append("\r\n");
                if(SipProvider.getStunInfo().audioSetting != 0)
                    data.append("a=rtpmap:18 G729/8000").append("\r\n");
                else
                    data.append("a=rtpmap:18 G729a/8000").append("\r\n");
            }
        }

        // Payload 101 carries DTMF events 0-15 alongside the chosen codec.
        data.append("a=rtpmap:101 telephone-event/8000\r\n");
        data.append("a=fmtp:101 0-15").append("\r\n");


        data.append("a=ptime:");
        // Packet time is frames per packet times 10 ms, e.g. 2 frames give a=ptime:20.
        data.append(SipProvider.getStunInfo().OUTGOING_FRAME_PER_PACKET * 10);
        data.append("\r\n");
        Log.i("SIPProvider", "jdoe video callType == CALLTYPE_VIDEO = " + (this.callType == 1)+" "+sdpSessionVersion);
        // Video is offered on videoPort with payload 99, only when VideoCodecConfig.codecChecked
        // is set and callType is 1.
        if (VideoCodecConfig.codecChecked && this.callType == 1)
        {
            data.append("m=video ").append(this.videoPort).append(" RTP/AVP 99").append("\r\n");
            data.append("a=rtpmap:99 h264/90000").append("\r\n");
        }

        if (appendLineId) {
            if (appendChar)
                data.append("a=recvonly").append("\r\n");
            else
                data.append("a=sendonly").append("\r\n");
        } else
            data.append("a=sendrecv").append("\r\n");
    }

    /**
     * Marks the remote address as learned the first time a packet's source equals a keep-alive
     * target's address and port; later calls change nothing.
     */
    public final void confirmRemoteAddress(SocketAddress remoteIpPort) {
        if (this.remoteLearned == 0) {
            for (int i = 0; i < this.keepAliveTargets.size(); i++) {
                if (remoteIpPort.equals(this.keepAliveTargets.get(i))) {
                    this.remoteLearned = 1;
                    return;
                }
            }
        }
    }

    /**
     * Sends each keep-alive target one packet of 1 to 200 random bytes, each 0-9, from the call's
     * socket. A failed send to one target, including one on a cleared socket, is ignored and the
     * next target is tried.
     */
    public final void sendKeepAlives() {
        Log.d("keep: ", "sending keep alive messages");
        for (int i = 0; i < this.keepAliveTargets.size(); i++) {
            int l = new Random().nextInt(200) + 1;
            byte[] temp = new byte[l];
            for (int j = 0; j < l; j++)
                temp[j] = (byte) new Random().nextInt(10);
            DatagramPacket p = new DatagramPacket(temp, temp.length);
            p.setSocketAddress(this.keepAliveTargets.get(i));
            try {
                this.socket.send(p);
            } catch (Exception e) {
            }
        }
    }

    public final boolean isOnHold() {
        return onHold;
    }

    /** Holds or resumes the call: a re-INVITE with a send-only (hold) or send-receive SDP. */
    public final void setHold(boolean hold) {
        // The flag and version are set before holdCall, so any SDP written during it already
        // carries them.
        onHold = hold;
        sdpSessionVersion++;
        provider.holdCall(session, hold);
    }

    public final boolean isActive() {
        return active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }
}
