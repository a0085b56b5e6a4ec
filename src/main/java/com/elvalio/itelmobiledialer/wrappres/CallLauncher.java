package com.elvalio.itelmobiledialer.wrappres;

import com.elvalio.itelmobiledialer.util.DialerUtils;

/**
 * Sends call requests to the dialer as local broadcasts through {@link IntentUtil}.
 * */
public final class CallLauncher {

    /**
     * start an audio call to the External Number
     *
     * @param externalNumber the number to call
     * */
    public static void startAudioCall(String externalNumber) {
        // The number is normalised before sending. All three launchers share this path and differ
        // only in the request type, which picks the extra key.
        String formattedNumber = DialerUtils.normalizeDialedNumber(externalNumber);

        // A local broadcast reaches only receivers registered inside this app's process.
        IntentUtil.sendRequest(IntentUtil.RequestType.AUDIO_CALL, formattedNumber);
    }

    /**
     * start a video call to the External Number
     *
     * @param externalNumber the number to call
     * */
    public static void startVideoCall(String externalNumber) {
        String formattedNumber = DialerUtils.normalizeDialedNumber(externalNumber);

        IntentUtil.sendRequest(IntentUtil.RequestType.VIDEO_CALL, formattedNumber);
    }

    /**
     * start a paid call to the External Number
     *
     * @param externalNumber the number to call
     * */
    public static void startPaidCall(String externalNumber) {
        String formattedNumber = DialerUtils.normalizeDialedNumber(externalNumber);

        IntentUtil.sendRequest(IntentUtil.RequestType.PAID_CALL, formattedNumber);
    }

}
