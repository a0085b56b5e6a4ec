/*
 * Holds the operator configuration used by the dialer as public fields that other code fills in
 * and reads. These cover feature flags, server addresses and ports, call-audio settings,
 * access-number and language lists, and TURN server credentials. The constructor calls reset to
 * set the defaults, and reset can be called again later to return to them. The helper methods turn
 * empty or zero values into validity checks, and toString writes the main fields one per line.
 */
package com.elvalio.itelmobiledialer.signalling;

import com.elvalio.itelmobiledialer.util.ByteArray;

import java.io.Serializable;
import java.util.ArrayList;

public class StunInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * VOIP is set to true both here and in reset, and reset also turns IM on. RATE and SUPPORT are
     * never touched by reset, so they stay false until set elsewhere.
     */
    public boolean VOIP = true, SMS, TOPUP, IM, CALLTHROUGH, AUTO_PROVISION,
            CALLBACK, LOCATION, ADVERTISEMENT, VAS, FAX, VIDEO,
            FILE_TRANSFER, IVR, RATE, SUPPORT;

    /**
     * These lists are created once and only cleared by reset, so references to them held elsewhere
     * stay valid.
     */
    public ArrayList<String> operatorWebsite = new ArrayList<String>();
    public ArrayList<String> accessNumbers = new ArrayList<String>();
    public ArrayList<String> country = new ArrayList<String>();
    public ArrayList<String> languageId = new ArrayList<String>();
    public ArrayList<String> language = new ArrayList<String>();
    public ArrayList<String> advertisementTexts = new ArrayList<String>();
    public ArrayList<String> signupNumbers = new ArrayList<String>();

    /**
     * reset replaces most of these with new objects. billingUrl and mandatoryUpdateReason are
     * created here once and are emptied in place instead.
     */
    public ByteArray
            AUTOSIGNUP_IP,
            SWITCH_IP,
            moneyTransferIP,
            IVR_EXTENSION,
            VOICE_MAIL_EXTENSION,
            SUPPORT_EXTENSION,
            operatorName,
            HEADER,
            FOOTER,
            RTP_HEADER,
            keys,
            imeiNumber,
            autoUpdateUrl,
            dialerVersion,
            billingUrl = new ByteArray(500),
            profilePictureBaseUrl,
            mandatoryUpdateReason = new ByteArray(500),
            defaultAccessNumber,
            defaultLanguage;
    /**
     * Zero means "not set", as isSwitchPortInvalid and isSwitchIpIntInvalid show. reset zeroes
     * only some of these. AUTOSIGNUP_PORT, the server IP ints, signupInt, switchIPInt,
     * ADVERTISEMENT_DELAY and the DID values keep their previous values across a reset.
     */
    public int SWITCH_PORT,
            moneyTransferPort,
            AUTOSIGNUP_PORT,
            balanceServerIP,
            balanceServerPort,
            mobileTopUpServerIP,
            mobileTopUpServerPort,
            rateServerIP,
            rateServerPort,
            smsServerIP,
            smsServerPort,
            outboundServerIP,
            outboundServerPort,
            signupInt,
            switchIPInt,
            audioSetting,
            jitterBufferLength,
            duplicateOutgoingPacket,
            OUTGOING_FRAME_PER_PACKET,
            terVoiceGain,
            orgVoiceGain,
            ADVERTISEMENT_DELAY,
            DID_DTMF_DELAY,
            DID_AUTHENTICATION_TYPE,
            enableSocialBypass,
            socialPacketSendingLimit,
            socialMediaSocketCount,
            useOneByteSequence,
            useXorRTP,
            e2eSupport;
    /**
     * reset sets allowIncomingCall to true. The four DID_HAS_HASH flags are not touched by reset.
     */
    public boolean
            useTCPforRTP,
            useTCPforSignaling,
            allowIncomingCall,
            allowIMEISend,
            DID_HAS_HASH_AFTER_DIALED,
            DID_HAS_HASH_AFTER_PIN,
            DID_HAS_HASH_AFTER_LANGUAGE,
            DID_HAS_HASH_AFTER_PASS,
            useXorEncoding,
            mandatoryAutoUpdate,
            shareLocationDuringCall;
    /**
     * Declared volatile, so a write made on one thread is seen by other threads without locking.
     */
    public volatile boolean randomOutgoingPacket;
    public int byteSaver;
    public int sendDummyBigFrame;
    /**
     * Created once here and emptied in place by reset, so the same objects persist.
     */
    public ByteArray
            autoSignupSMSContent = new ByteArray(500),
            turnServerIP = new ByteArray(),
            turnServerUserName = new ByteArray(),
            turnServerPassword = new ByteArray();
    public int turnServerPort = 0;

    /**
     * Field initializers run before this body, so the lists and the in-place ByteArrays already
     * exist when reset clears them.
     */
    public StunInfo() {
        reset();
    }

    /**
     * HEADER, FOOTER and RTP_HEADER are null after reset, so these getters report 0 instead of
     * throwing.
     */
    public int getHeaderLength() {
        return HEADER == null ? 0 : HEADER.length;
    }

    public int getRtpHeaderLength() {
        return RTP_HEADER == null ? 0 : RTP_HEADER.length;
    }

    public int getFooterLength() {
        return FOOTER == null ? 0 : FOOTER.length;
    }

    /**
     * These checks read SWITCH_IP and AUTOSIGNUP_IP directly and rely on them being non-null,
     * which reset ensures.
     */
    public boolean isSwitchIpInvalid() {
        return SWITCH_IP.length == 0;
    }

    public boolean isAutoSignupIpInvalid() {
        return AUTOSIGNUP_IP.length == 0;
    }

    public boolean isSwitchPortInvalid() {
        return SWITCH_PORT == 0;
    }

    /**
     * True when either the host bytes are empty or the port is 0. For example, a filled-in IP with
     * port 0 still counts as invalid.
     */
    public boolean invalidSwitchIpAndPort() {
        return isSwitchIpInvalid() || isSwitchPortInvalid();
    }

    public boolean isSwitchIpIntInvalid() {
        return switchIPInt == 0;
    }

    /**
     * Needs both a non-empty TURN host and a positive port. reset clears both, so this stays false
     * until both are set.
     */
    public boolean isAppRTCVideoEnabled() {
        return turnServerIP.length > 0 && turnServerPort > 0;
    }

    public boolean isSwitchIpIntAndPortInvalid() {
        return isSwitchIpIntInvalid() || isSwitchPortInvalid();
    }

    /**
     * Any exception is printed and swallowed, so a failure partway through leaves the earlier
     * fields reset and the later ones unchanged.
     */
    public void reset() {
        try {
            AUTOSIGNUP_IP = new ByteArray(50);
            SWITCH_IP = new ByteArray(50);
            moneyTransferIP = new ByteArray(50);
            IVR_EXTENSION = new ByteArray(16);
            VOICE_MAIL_EXTENSION = new ByteArray(16);
            SUPPORT_EXTENSION = new ByteArray(16);

            operatorName = new ByteArray(50);
            // These are set to null rather than empty, so code reading them must go through the
            // length getters or check for null.
            HEADER = null;
            FOOTER = null;
            RTP_HEADER = null;
            imeiNumber = new ByteArray(20);
            autoUpdateUrl = new ByteArray(200);
            dialerVersion = new ByteArray(20);
            profilePictureBaseUrl = new ByteArray(100);
            defaultAccessNumber = new ByteArray(50);
            defaultLanguage = new ByteArray(20);
            // Default key bytes (placeholder values)
            keys = new ByteArray(7);
            keys.arr[0] = 0;
            keys.arr[1] = 0;
            keys.arr[2] = 0;
            keys.arr[3] = 0;
            keys.arr[4] = 0;
            keys.arr[5] = 0;
            keys.arr[6] = 0;
            keys.length = 7;
            useTCPforRTP = false;
            useTCPforSignaling = false;

            jitterBufferLength = 5;
            randomOutgoingPacket = false;
            duplicateOutgoingPacket = 0;
            OUTGOING_FRAME_PER_PACKET = 4;
            SWITCH_PORT = 0;
            moneyTransferPort = 0;

            SWITCH_IP.reset();
            moneyTransferIP.reset();

            audioSetting = 0;

            allowIncomingCall = true;
            allowIMEISend = false;

            IVR_EXTENSION.reset();
            VOICE_MAIL_EXTENSION.reset();

            rateServerPort = 0;
            mobileTopUpServerPort = 0;
            outboundServerPort = 0;
            balanceServerPort = 0;
            smsServerPort = 0;

            useXorEncoding = false;

            byteSaver = 0;

            useOneByteSequence = 0;

            useXorRTP = 0;

            sendDummyBigFrame = 0;

            moneyTransferPort = 0;

            VOIP = true;
            SMS = false;
            TOPUP = false;
            IM = true;
            CALLTHROUGH = false;
            AUTO_PROVISION = false;
            CALLBACK = false;
            LOCATION = false;
            ADVERTISEMENT = false;
            VAS = false;
            FAX = false;
            VIDEO = false;
            FILE_TRANSFER = false;
            IVR = false;

            terVoiceGain = 2;
            orgVoiceGain = 2;

            enableSocialBypass = 0;

            socialPacketSendingLimit = 1;

            socialMediaSocketCount = 25;

            mandatoryAutoUpdate = false;

            e2eSupport = 0;

            operatorWebsite.clear();
            accessNumbers.clear();
            country.clear();
            languageId.clear();
            language.clear();
            advertisementTexts.clear();
            signupNumbers.clear();

            billingUrl.reset();
            mandatoryUpdateReason.reset();
            autoSignupSMSContent.reset();

            shareLocationDuringCall = false;

            turnServerIP.reset();
            turnServerUserName.reset();
            turnServerPassword.reset();
            turnServerPort = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null HEADER, FOOTER and RTP_HEADER values print as "null", and their lengths print as 0.
     */
    @Override
    public String toString() {

        return "StunInfo: \r\n" + "byteSaver: " + byteSaver + "\r\n" + "operatorName: " + operatorName + "\r\n"
                + "SWITCH_IP: " + SWITCH_IP + "\r\n" + "SWITCH_PORT: " + SWITCH_PORT + "\r\n" + "AUTOSIGNUP_IP: "
                + AUTOSIGNUP_IP + "\r\n" + "AUTOSIGNUP_PORT: " + AUTOSIGNUP_PORT + "\r\n" + "moneyTransferIP: "
                + moneyTransferIP + "\r\n" + "IVR_EXTENSION: " + IVR_EXTENSION + "\r\n" + "VOICE_MAIL_EXTENSION: "
                + VOICE_MAIL_EXTENSION + "\r\n" + "SUPPORT_EXTENSION: " + SUPPORT_EXTENSION + "\r\n" + "HEADER: "
                + HEADER + "\r\n" + "HEADER_LEN: " + getHeaderLength() + "\r\n" + "FOOTER: " + FOOTER + "\r\n"
                + "FOOTER_LEN: " + getFooterLength() + "\r\n" + "RTP_HEADER: " + RTP_HEADER + "\r\n"
                + "RTP_HEADER_LEN: " + getRtpHeaderLength() + "\r\n" + "keys: " + keys + "\r\n" + "imeiNumber: "
                + imeiNumber + "\r\n" + "autoUpdateUrl: " + autoUpdateUrl + "\r\n" + "dialerVersion: " + dialerVersion
                + "\r\n" + "profilePictureBaseUrl: " + profilePictureBaseUrl + "\r\n" + "defaultAccessNumber: "
                + defaultAccessNumber + "\r\n" + "defaultLanguage: " + defaultLanguage + "\r\n" + "useTCPforRTP: "
                + useTCPforRTP + "\r\n" + "useTCPforSignaling: " + useTCPforSignaling + "\r\n" + "jitterBufferLength: "
                + jitterBufferLength + "\r\n" + "randomOutgoingPacket: " + randomOutgoingPacket + "\r\n"
                + "duplicateOutgoingPacket: " + duplicateOutgoingPacket + "\r\n" + "OUTGOING_FRAME_PER_PACKET: "
                + OUTGOING_FRAME_PER_PACKET + "\r\n" + "moneyTransferPort: " + moneyTransferPort + "\r\n"
                + "enableSocialBypass: " + enableSocialBypass + "\r\n" + "socialPacketSendingLimit: "
                + socialPacketSendingLimit + "\r\n" + "socialMediaSocketCount: " + socialMediaSocketCount + "\r\n"
                + "mandatoryAutoUpdate: " + mandatoryAutoUpdate + "\r\n" + "billingUrl: " + billingUrl + "\r\n"
                + "e2eSupport: " + e2eSupport + "\r\n" + "shareLocationDuringCall: " + shareLocationDuringCall
                + "\r\n" + "turnServerIP: " + turnServerIP + "\r\n" + "turnServerPort: " + turnServerPort + "\r\n"
                + "turnServerUserName: " + turnServerUserName + "\r\n" + "turnServerPassword: " + turnServerPassword
                + "\r\n";
    }
}
