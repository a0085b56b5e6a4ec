package com.elvalio.itelmobiledialer.signalling.session;

import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.DialerUtils;

/**
 * Per-call SIP state, read and written directly through public fields. Creating one also creates
 * its RtpSession, which binds a UDP socket.
 */
public final class Session {

    /**
     * Fixed at class load to a value from 0 to 999.
     */
    public static int idSeed = DialerUtils.randomNonNegativeInt() % 1000;
    public boolean registered = false, authenticated = false, muted;
    public RtpSession media;
    public ByteArray callId = new ByteArray(100), fromTag = new ByteArray(20), toTag = new ByteArray(50),
            branch = new ByteArray(75), remoteSdp = null;
    public int attempts, expiresSeconds, unrepliedCount, sessionTimer = 0, retryCount;
    public CallState callState;
    public ByteArray authRealm = new ByteArray(50),
            nonce = new ByteArray(100),
            contactHost = new ByteArray(15),
            password = new ByteArray(50),
            receiveBuffer = new ByteArray(1000);
    public int responseCode = 0;
    public boolean answered = false;
    public ByteArray reasonPhrase = new ByteArray(100);
    public boolean closed = false;
    /** Set when the call came in; connectedAt is when media connected (0 if never), for the call log. */
    public boolean incoming;
    public long connectedAt;
    /** Joined into a conference: its media is off while the other session carries the audio. */
    public boolean inConference = false;
    /** Remote RTP address once the call is connected (logged by the media threads). */
    public volatile java.net.InetSocketAddress sessionAddress;
    private SipProvider provider;


    /**
     * Package-private: sessions are expected to come from SessionRegistry.getOrCreateSession.
     */
    Session(SipProvider provider, String cId) {
        this.provider = provider;
        this.media = new RtpSession(this.provider, this);
        this.registered = false;
        this.answered = false;
        this.attempts = 0;
        this.unrepliedCount = 0;
        this.callState = CallState.INITIATING;
        this.callId.append(cId);
        this.reasonPhrase.reset();
        this.muted = false;
    }
}
