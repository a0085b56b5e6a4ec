/*
 * Turns command broadcasts into actions on a running dialer service. onReceive looks for the first
 * known key in the intent extras, in a fixed order, and runs only that branch. Each branch calls
 * the service, its signalling object, the SMS handler, the file sender, DataHelper or
 * ProfileManager. The branches share several pieces of state: the service's fields, the static
 * SipProvider.registered and MediaState.muted flags, and the "burn_pref" and "PBXDialer" shared
 * preferences. Many commands pass positional string arrays, so each branch depends on its senders
 * keeping the same element order.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.database.PendingSms;
import com.elvalio.itelmobiledialer.ims.message.retry.RetryScheduler;
import com.elvalio.itelmobiledialer.media.MediaState;
import com.elvalio.itelmobiledialer.profile.ProfileManager;
import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.signalling.session.SessionRegistry;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.itelmobiledialer.util.FileLogger;
import com.elvalio.pbxdialer.R;

import java.io.File;

/**
 * Broadcast receiver bound to one DialerService. It holds no state of its own and delegates every
 * command to that service or to static helpers.
 */
final class DialerCommandReceiver extends BroadcastReceiver {
    /**
     * Service that every branch acts on, set once in the constructor. Branches read its
     * signalling, serviceHandler, audioManager and username.
     */
    final DialerService service;

    /**
     * Stores the owning service. The service reference must be non-null, because onReceive
     * dereferences it in nearly every branch.
     */
    DialerCommandReceiver(DialerService dialerService) {
        super();
        service = dialerService;
    }

    /**
     * Dispatches on extras keys through one long else-if chain, so only the earliest matching key
     * is handled. For example, a bundle holding both "startcall" and "sendsms" only starts the
     * call. Several branches return early when their payload array is missing, too short or has an
     * empty first element.
     */
    @Override
    public final void onReceive(final Context context, Intent intent) {
        // An intent with no extras does nothing at all, because every branch sits inside the null
        // check that follows.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // When "requesttype" is present, no other key is examined, even if its value is null
            // or matches none of the three request types.
            if (extras.containsKey("requesttype")) {
                if (extras.getString("requesttype") != null) {
                    if (extras.getString("requesttype").equalsIgnoreCase("signup")) {
                        // Posts a runnable owned by the service to the service's handler, so the
                        // work runs on that handler's thread and not inside onReceive.
                        service.serviceHandler.post(service.progressRunnable);
                    } else if (extras.getString("requesttype").equalsIgnoreCase("voicecall")) {
                        service.serviceHandler.post(service.signallingResetTask);
                    } else if (extras.getString("requesttype").equalsIgnoreCase("pinverification")) {
                        service.serviceHandler.post(service.tempPinTask);
                    }
                }
            } else if (extras.containsKey("login_request")) {
                // The four call-forwarding and login commands below call signalling directly. The
                // add/change command passes the extra's string as the forwarding number.
                service.signalling.sendLoginRequest();
            } else if (extras.containsKey("call_forwarding_query_request")) {
                service.signalling.queryCallForwarding();
            } else if (extras.containsKey("call_forwarding_add_or_change_request")) {
                String callForwardNumber = extras.getString("call_forwarding_add_or_change_request");
                service.signalling.setCallForwarding(callForwardNumber);
            } else if (extras.containsKey("call_forwarding_disable_request")) {
                service.signalling.disableCallForwarding();
            } else if (extras.containsKey("shownumber")) {
                String showNumber = extras.getString("shownumber");
                // Hands the number to show to the service, which sends the number update.
                service.sendNumberUpdate(showNumber);
            } else if (extras.containsKey("transfercall")) {
                String tocall_1 = extras.getString("transfercall"), callID = extras
                        .getString("callID");
                // Transfers the call named by the "callID" extra to the number in "transfercall".
                service.signalling.transferCall(tocall_1, callID);
            } else if (extras.containsKey("addcall")) {
                String addcall_1 = extras.getString("addcall");
                // The integer argument is 0 here and 1 only in the video fallback below, matching
                // voice and video calls. The final true is passed only for this add-call request;
                // every other dispatchCall in this chain passes false.
                DialerService.dispatchCall(service, addcall_1, 0, true);
            } else if (extras.containsKey("callswitch")) {
                // Hold toggling and merging each run on a new thread, so onReceive returns without
                // waiting for the signalling work.
                new ToggleHoldThread(service).start();
            } else if (extras.containsKey("callmerge")) {
                new MergeCallsThread(service).start();
            } else if (extras.containsKey("audiovideoswitch")) {
                String number = extras.getString("audiovideoswitch"), callID = extras
                        .getString("callID");
                // The current call type, looked up by call id, picks the direction: type 0
                // switches audio to video, and any other value switches video to audio.
                int callType = SessionRegistry.getCallType(callID);
                if (callType == 0) {
                    service.signalling.switchAudioToVideo(number, callID);
                } else {
                    service.signalling.switchVideoToAudio(number, callID);
                }
            } else if (extras.containsKey("callswitchupdate")) {
                String audiovideoswitch = extras.getString("callswitchupdate"), callID = extras
                        .getString("callID");
                int videoStatus = extras.getInt("videostatus");
                // Forwards the switch update with the local username as sender, plus the video
                // status integer (0 when the extra is absent, as Bundle.getInt returns).
                service.signalling.sendCallSwitchUpdate(service.getUsername(), audiovideoswitch, callID, videoStatus);
            } else if (extras.containsKey("sendp2pinfo")) {
                String audiovideoswitch = extras.getString("sendp2pinfo"), callID = extras
                        .getString("callid");
                String info = extras.getString("p2p_info");
                service.signalling.sendP2PInfo(service.getUsername(), audiovideoswitch, callID, info);
            } else if (extras.containsKey("startcall")) {
                String number_1 = extras.getString("startcall");
                DialerService.dispatchCall(service, number_1, 0, false);
            } else if (extras.containsKey("startvideocall")) {
                // When the STUN info enables the RTC video path, a new call id is built locally.
                // Otherwise the number goes through the ordinary dispatcher with call type 1.
                if (SipProvider.getStunInfo().isAppRTCVideoEnabled()) {

                    // The call id joins three values with no separators: a random non-negative
                    // int, the username and System.nanoTime(). For example, 42, "1001" and 987654
                    // give "421001987654".
                    String number_1 = extras.getString("startvideocall"), callID = DialerUtils
                            .randomNonNegativeInt()
                            + service.getUsername()
                            + System.nanoTime();
                    Log.d("DialerService", "Got start video call request: number: " + number_1
                            + " callID: " + callID);
                    DialerService.placeVideoCallWithId(service, number_1, callID);
                } else {
                    String number_1 = extras.getString("startvideocall");
                    DialerService.dispatchCall(service, number_1, 1, false);
                }
            } else if (extras.containsKey("startvideocallnew")) {
                String number = extras.getString("startvideocallnew"), callID = extras
                        .getString("callid");
                // Unlike "startvideocall", this variant takes its call id from the "callid" extra
                // instead of generating one.
                DialerService.placeVideoCallWithId(service, number, callID);
            } else if (extras.containsKey("startpaidcall")) {
                String number_1 = extras.getString("startpaidcall");
                DialerService.dispatchCall(service, number_1, 0, false);
            } else if (extras.containsKey("callivr")) {
                // The IVR, voicemail and support branches dial only when the configured extension
                // array is non-empty; otherwise the request is dropped without any message.
                if (SipProvider.getStunInfo().IVR_EXTENSION.length != 0) {
                    String number_1 = SipProvider.getStunInfo().IVR_EXTENSION.toString();
                    DialerService.dispatchCall(service, number_1, 0, false);
                }
            } else if (extras.containsKey("callvoicemail")) {
                if (SipProvider.getStunInfo().VOICE_MAIL_EXTENSION.length != 0) {
                    String number_1 = SipProvider.getStunInfo().VOICE_MAIL_EXTENSION.toString();
                    DialerService.dispatchCall(service, number_1, 0, false);
                }
            } else if (extras.containsKey("callsupport")) {
                if (SipProvider.getStunInfo().SUPPORT_EXTENSION.length != 0) {
                    String number_1 = SipProvider.getStunInfo().SUPPORT_EXTENSION.toString();
                    DialerService.dispatchCall(service, number_1, 0, false);
                }
            } else if (extras.containsKey("acceptcall")) {
                String number_1 = extras.getString("acceptcall");
                // Accepting a call starts a number lookup on the service for the given number.
                DialerService.startNumberLookup(service, number_1);
            } else if (extras.containsKey("rejectcall")) {
                DialerService.stopCall(service);
            } else if (extras.containsKey("start_retry_handler")) {
                Log.w("Test", "Starting from dashboard");
                // Asks the retry scheduler singleton to run its retries at once.
                RetryScheduler.getInstance(service).retryNow();
            } else if (extras.containsKey("sendsms")) {
                String[] toNumbers = extras.getStringArray("to1");
                String compose = extras.getString("compose");
                // Every SMS body is prefixed with the sender's username and a newline. For
                // example, username "1001" and text "hi" give "1001\nhi".
                String content = service.getUsername() + "\n" + compose;
                String groupId = extras.getString("groupid");
                String toNumberString = "";
                // Formats each recipient for calling and joins them with commas. The following
                // substring drops the trailing comma, so ["123","456"] becomes "f(123),f(456)",
                // where f is the formatting.
                for (int i = 0; i < toNumbers.length; i++) {
                    toNumberString = toNumberString + DialerUtils.formatNumberForCall(toNumbers[i], service.getUsername()) + ",";
                }
                toNumberString = toNumberString.substring(0, toNumberString.length() - 1);
                Log.e(" toNumberString", "sendsms " + toNumberString);
                // The SMS goes out now only when signalling exists, the SIP registration flag is
                // set and the network is connected; any other state stores it as pending instead.
                if (service.signalling != null && SipProvider.registered && toNumbers != null
                        && DialerUtils.isNetworkConnected(service)) {
                    // The message id joins the recipient string, the current millis and a random
                    // int with no separators, so two sends to the same recipients in the same
                    // millisecond differ only by the random part.
                    String callerId = toNumberString + System.currentTimeMillis() + DialerUtils.randomNonNegativeInt();
                    Log.e(" toNumberString", "sendsms " + callerId);
                    // Arguments are the recipients, body, a delay of 0, the group id, the message
                    // id and false. The last flag is false for first sends and true in the two
                    // retry branches.
                    service.signalling.smsHandler.sendSms(toNumberString, content, 0L, groupId, callerId, false);
                } else {
                    // no connection: keep the SMS as pending
                    PendingSms pendingSms = new PendingSms();
                    pendingSms.number = toNumberString;
                    pendingSms.time = System.currentTimeMillis();
                    pendingSms.content = content;
                    // A pending row starts with status 0 and no future delay. It gets its own
                    // freshly generated id, since no id was built in this path.
                    pendingSms.status = 0;
                    pendingSms.callerId = toNumberString + System.currentTimeMillis() + DialerUtils.randomNonNegativeInt();
                    pendingSms.futureTimeDiff = 0L;
                    pendingSms.groupId = groupId;
                    // Writes through the DataHelper obtained from the static service instance, not
                    // from the field used elsewhere in this branch.
                    DataHelper.getInstance(DialerService.instance).addPendingSms(pendingSms);
                }
            } else if (extras.containsKey("sendsmsretry")) {
                String[] toNumbers = extras.getStringArray("to1");
                String compose = extras.getString("compose");
                String content = service.getUsername() + "\n" + compose;
                String groupId = extras.getString("groupid");
                // Retries only run with a recipient array. They reuse the caller's "callerid" so
                // the resend keeps the original message id.
                if (toNumbers != null) {
                    String toNumberString = "";
                    for (int i = 0; i < toNumbers.length; i++) {
                        toNumberString = toNumberString + DialerUtils.formatNumberForCall(toNumbers[i], service.getUsername()) + ",";
                    }
                    toNumberString = toNumberString.substring(0, toNumberString.length() - 1);
                    String callerId = extras.getString("callerid");
                    Log.e(" smsretryto", toNumberString);
                    // A retry checks only for signalling and registration, not network
                    // connectivity. When it cannot send, nothing is stored as pending, so the
                    // retry is dropped.
                    if (service.signalling != null && SipProvider.registered && toNumbers != null) {
                        Log.e(" smsretrycaller", "  " + callerId);
                        service.signalling.smsHandler.sendSms(toNumberString, content, 0L, groupId, callerId, true);
                    }
                }
            } else if (extras.containsKey("sendsmsfromgroup")) {
                // Group-originated SMS follows the same steps as "sendsms": username prefix,
                // comma-joined formatted recipients, and immediate send or pending storage.
                String[] toNumbers = extras.getStringArray("to1");
                String compose = extras.getString("compose");
                String content = service.getUsername() + "\n" + compose;
                String groupId = extras.getString("groupid");
                String toNumberString = "";
                for (int i = 0; i < toNumbers.length; i++) {
                    toNumberString = toNumberString + DialerUtils.formatNumberForCall(toNumbers[i], service.getUsername()) + ",";
                }
                toNumberString = toNumberString.substring(0, toNumberString.length() - 1);
                Log.e(" toNumberString", "sendsmsfromgroup " + toNumberString);
                if (service.signalling != null && SipProvider.registered && toNumbers != null
                        && DialerUtils.isNetworkConnected(service)) {
                    String callerId = toNumberString + System.currentTimeMillis() + DialerUtils.randomNonNegativeInt();
                    Log.e(" toNumberString", " sendsmsfromgroup" + callerId);
                    service.signalling.smsHandler.sendSms(toNumberString, content, 0L, groupId, callerId, false);
                } else {
                    PendingSms pendingSms = new PendingSms();
                    pendingSms.number = toNumberString;
                    pendingSms.time = System.currentTimeMillis();
                    pendingSms.content = content;
                    pendingSms.status = 0;
                    pendingSms.callerId = toNumberString + System.currentTimeMillis() + DialerUtils.randomNonNegativeInt();
                    pendingSms.futureTimeDiff = 0L;
                    pendingSms.groupId = groupId;
                    DataHelper.getInstance(DialerService.instance).addPendingSms(pendingSms);
                }
            } else if (extras.containsKey("sms_staus_req")) {
                String[] queryIds = extras.getStringArray("query_ids");
                Log.e("futu pending", "  " + queryIds.length);
                if (queryIds != null) {
                    // Queries the delivery status of each non-null id in the array, one signalling
                    // request per id.
                    for (int i = 0; i < queryIds.length; i++) {
                        if (queryIds[i] != null) {
                            Log.e("futu pending", "  " + queryIds.length + "  " + queryIds[i]);
                            if (queryIds[i] != null) {
                                service.signalling.smsHandler.queryStatus(queryIds[i]);
                            }
                        }
                    }
                }
            } else if (extras.containsKey("sendfuturesms")) {
                String[] toNumbers = extras.getStringArray("to1");
                String compose = extras.getString("compose");
                String content = service.getUsername() + "\n" + compose;
                // The scheduling delay comes from "future_time_diff"; Bundle.getLong returns 0
                // when it is absent, which sends without delay.
                long futureTimeDiff = extras.getLong("future_time_diff");
                String groupId = extras.getString("groupid");
                String toNumberString = "";
                for (int i = 0; i < toNumbers.length; i++) {
                    toNumberString = toNumberString + DialerUtils.formatNumberForCall(toNumbers[i], service.getUsername()) + ",";
                }
                toNumberString = toNumberString.substring(0, toNumberString.length() - 1);
                Log.e(" toNumberString", "sendfuturesms" + toNumberString);
                if (service.signalling != null && SipProvider.registered && toNumbers != null
                        && DialerUtils.isNetworkConnected(service)) {
                    String callerId = toNumberString + System.currentTimeMillis() + DialerUtils.randomNonNegativeInt();
                    // Same as the immediate send except that the delay is passed through. The
                    // pending fallback below keeps the same delay on the stored row.
                    service.signalling.smsHandler.sendSms(toNumberString, content, futureTimeDiff, groupId, callerId, false);
                } else {
                    PendingSms pendingSms = new PendingSms();
                    pendingSms.number = toNumberString;
                    pendingSms.time = System.currentTimeMillis();
                    pendingSms.content = content;
                    pendingSms.status = 0;
                    pendingSms.callerId = toNumberString + System.currentTimeMillis() + DialerUtils.randomNonNegativeInt();
                    pendingSms.futureTimeDiff = futureTimeDiff;
                    pendingSms.groupId = groupId;
                    DataHelper.getInstance(DialerService.instance).addPendingSms(pendingSms);
                }
            } else if (extras.containsKey("sendfuturesmsretry")) {
                String[] toNumbers = extras.getStringArray("to1");
                String compose = extras.getString("compose");
                String content = service.getUsername() + "\n" + compose;
                long futureTimeDiff = extras.getLong("future_time_diff");
                String groupId = extras.getString("groupid");
                // The future-SMS retry reuses the supplied message id and sends with the retry
                // flag true; when offline or unregistered the request is dropped.
                String callerId = extras.getString("callerid");
                if (toNumbers != null) {
                    String toNumberString = "";
                    for (int i = 0; i < toNumbers.length; i++) {
                        toNumberString = toNumberString + DialerUtils.formatNumberForCall(toNumbers[i], service.getUsername()) + ",";
                    }
                    toNumberString = toNumberString.substring(0, toNumberString.length() - 1);
                    Log.e(" toNumberString", " sendfuturesmsretry" + toNumberString);
                    if (service.signalling != null && SipProvider.registered && toNumbers != null
                            && DialerUtils.isNetworkConnected(service)) {
                        service.signalling.smsHandler.sendSms(toNumberString, content, futureTimeDiff, groupId, callerId, true);
                    }
                }
            } else if (extras.containsKey("editfuturesms")) {
                // Positional payload: [0] and [2] are passed as the second and third arguments of
                // updateSms, [1] is the text, [3] and [4] are parsed as longs, and [5] as an int.
                // Elements [4] and [3] are passed in that swapped order.
                String[] smsInfo = extras.getStringArray("editfuturesms");
                String groupId = extras.getString("groupid");
                if (service.signalling != null && SipProvider.registered && DialerUtils.isNetworkConnected(service)) {
                    // The username prefix is written back into the array before the call, matching
                    // the body format used by new SMS.
                    smsInfo[1] = service.getUsername() + "\n" + smsInfo[1];
                    service.signalling.smsHandler.updateSms(smsInfo[1], smsInfo[0], smsInfo[2],
                            Long.parseLong(smsInfo[4]), Long.parseLong(smsInfo[3]),
                            Integer.parseInt(smsInfo[5]), groupId);
                } else {
                    // When signalling, registration or the network is missing, the user sees a
                    // short toast instead of the edit being sent.
                    Toast.makeText(service, service.getString(R.string.no_data_connection), Toast.LENGTH_SHORT).show();
                }
            } else if (extras.containsKey("deletefuturesms")) {
                String callerId = extras.getString("deletefuturesms");
                // Cancels a scheduled SMS by its message id.
                service.signalling.smsHandler.cancelSms(callerId);
            } else if (extras.containsKey("startsms")) {
                String number_1 = extras.getString("startsms");
                DialerService.sendSmsCall(service, number_1);
            } else if (extras.containsKey("outgoingmessagequote")) {
                Log.d("messageQuote", "broad case onReceive: OUT_GOING_QUOTE_TEXT_MESSAGE_SINGLE");
                String[] messageInfo = extras.getStringArray("outgoingmessagequote");
                QuoteMessageSender.getInstance().sendQuotedMessage(messageInfo, false);
            } else if (extras.containsKey("outgoinggroupmessagequote")) {
                Log.d("messageQuote", "broad case onReceive: OUT_GOING_QUOTE_TEXT_MESSAGE_GROUP");
                String[] messageInfo = extras.getStringArray("outgoinggroupmessagequote");
                QuoteMessageSender.getInstance().sendQuotedMessage(messageInfo, true);
            } else if (extras.containsKey("creategroup")) {
                String[] info = extras.getStringArray("creategroup");
                // An array of length 4 starts as a normal group; any other length marks a task. A
                // name containing "::TaSk::" also forces task mode.
                boolean isTask = info.length != 4;
                if (info[1].contains("::TaSk::")) {
                    isTask = true;
                }
                // Element [3] is parsed as an int; a non-numeric value throws
                // NumberFormatException, which this branch does not catch.
                service.signalling.createGroup(info[0], info[1], info[2], Integer.parseInt(info[3]), isTask);
            } else if (extras.containsKey("startims")) {
                String number_1 = extras.getString("startims");
                DialerService.openChat(service, number_1);
            } else if (extras.containsKey("outgoingmessage")) {
                FileLogger.error("tets", "new task created 4");
                String[] message = extras.getStringArray("outgoingmessage");
                if (message == null)
                    return;
                if (message[0] == null || message[0].length() == 0)
                    return;
                // Burn time is stored per recipient number in "burn_pref", with -1 as the default.
                // Only a positive value sends a self-destructing message.
                int burnTime = service.getSharedPreferences("burn_pref", Context.MODE_PRIVATE).getInt(message[0], -1);
                if (burnTime > 0) {
                    service.signalling.sendBurnMessage(message[0], message[1], burnTime, Integer.parseInt(message[3]));
                    // Resetting the stored value to -1 after sending makes the burn setting apply
                    // to one message only.
                    service.getSharedPreferences("burn_pref", Context.MODE_PRIVATE).edit().putInt(message[0], -1).apply();
                } else {
                    // Element [2] of the array is not read here. [0] is the recipient, [1] the
                    // text and [3] the integer passed last.
                    service.signalling.sendMessage(message[0], message[1], false, 0, Integer.parseInt(message[3]));
                }
            } else if (extras.containsKey("editmessage")) {
                String[] message = extras.getStringArray("editmessage");
                if (message == null)
                    return;
                // Edits need at least six elements, because indices 0 through 5 are read. The try
                // block below catches parse failures, so malformed numbers drop the edit after
                // printing the stack trace.
                if (message.length < 6)
                    return;
                if (message[0] == null || message[0].length() == 0) return;
                try {

                    Log.d("Tracer", "Sending edit message request e2e: " + message[5]);
                    // The false argument marks a one-to-one message. The group edit branch passes
                    // true with the same element layout.
                    service.signalling.editMessage(
                            message[0],
                            message[1],
                            message[2],
                            Integer.parseInt(message[3]),
                            Long.parseLong(message[4]),
                            false,
                            Integer.parseInt(message[5]),
                            null
                    );

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (extras.containsKey("outgoingfuturemessage")) {
                Log.e("sending outgoing ", "future message");
                String[] message = extras.getStringArray("outgoingfuturemessage");
                if (message == null)
                    return;
                if (message.length < 5)
                    return;
                if (message[0] == null || message[0].length() == 0) return;
                try {
                    // Unlike the immediate branches, scheduled one-to-one messages read a single
                    // global "BURN_MESSAGE_TIME" from "PBXDialer" with default 0, and reset it to
                    // 0 after use.
                    int burnTime = service.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).getInt("BURN_MESSAGE_TIME", 0);
                    if (burnTime > 0) {
                        service.signalling.sendFutureMessage(
                                message[0], message[1], Long.parseLong(message[2]), false, (short) Integer.parseInt(message[4]), burnTime, Integer.parseInt(message[3]));
                        service.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).edit().putInt("BURN_MESSAGE_TIME", 0).apply();
                    } else {
                        service.signalling.sendFutureMessage(
                                message[0], message[1], Long.parseLong(message[2]), false, (short) Integer.parseInt(message[4]), 0L, Integer.parseInt(message[3]));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (extras.containsKey("editfuturemessage")) {
                String[] message = extras.getStringArray("editfuturemessage");
                if (message == null)
                    return;
                if (message.length < 6)
                    return;
                if (message[0] == null || message[0].length() == 0) return;
                try {

                    // The short timestamp flag is read from the stored message identified by
                    // element [2] and passed on unchanged with the update.
                    short timestamp = DataHelper.getInstance(DialerService.instance).getSendTimestampFlag(message[2]);
                    service.signalling.updateFutureMessage(
                            message[0], message[1], message[2], Long.parseLong(message[3]), Long.parseLong(message[4]), Integer.parseInt(message[5]), false, timestamp, Integer.parseInt(message[6]));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (extras.containsKey("deletefuturemessage")) {
                String[] message = extras.getStringArray("deletefuturemessage");
                if (message == null)
                    return;
                if (message.length < 5)
                    return;
                if (message[0] == null || message[0].length() == 0) return;
                try {

                    short timestamp = DataHelper.getInstance(DialerService.instance).getSendTimestampFlag(message[2]);
                    // A delete is sent as an update with -1 where an edit passes the parsed
                    // element [5]. Its last argument comes from [5] instead of [6].
                    service.signalling.updateFutureMessage(message[0], message[1], message[2], Long.parseLong(message[3]), Long.parseLong(message[4]), -1, false, timestamp, Integer.parseInt(message[5]));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (extras.containsKey(" ")) {
                String[] message = extras.getStringArray("outgoingfuturemessage");
                if (message == null)
                    return;
                if (message.length < 5)
                    return;
                if (message[0] == null || message[0].length() == 0) return;
                try {
                    int burnTime = service.getSharedPreferences("burn_pref", Context.MODE_PRIVATE).getInt(message[0], -1);
                    if (burnTime > 0) {
                        service.signalling.sendFutureMessage(
                                message[0], message[1], Long.parseLong(message[2]), false, (short) Integer.parseInt(message[4]), burnTime, Integer.parseInt(message[3]));
                        service.getSharedPreferences("burn_pref", Context.MODE_PRIVATE).edit().putInt(message[0], -1).apply();
                    } else {
                        service.signalling.sendFutureMessage(
                                message[0], message[1], Long.parseLong(message[2]), false, (short) Integer.parseInt(message[4]), 0L, Integer.parseInt(message[3]));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (extras.containsKey("editfuturemessage")) {
                String[] message = extras.getStringArray("editfuturemessage");
                if (message == null)
                    return;
                if (message.length < 6)
                    return;
                if (message[0] == null || message[0].length() == 0) return;
                try {

                    short timestamp = DataHelper.getInstance(DialerService.instance).getSendTimestampFlag(message[2]);
                    service.signalling.updateFutureMessage(message[0], message[1], message[2], Long.parseLong(message[3]), Long.parseLong(message[4]), Integer.parseInt(message[5]), false, timestamp, Integer.parseInt(message[6]));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (extras.containsKey("deletefuturemessage")) {
                String[] message = extras.getStringArray("deletefuturemessage");
                if (message == null)
                    return;
                if (message.length < 5)
                    return;
                if (message[0] == null || message[0].length() == 0) return;
                try {

                    short timestamp = DataHelper.getInstance(DialerService.instance).getSendTimestampFlag(message[2]);
                    service.signalling.updateFutureMessage(message[0], message[1], message[2], Long.parseLong(message[3]), Long.parseLong(message[4]), -1, false, timestamp, Integer.parseInt(message[5]));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (extras.containsKey("outgoingfile")) {
                // Payload [0] is the recipient, which must be at least two characters long. [1] is
                // a path that may carry a ":::::" suffix.
                String[] message = extras.getStringArray("outgoingfile");
                if (message == null)
                    return;
                if (message[0] == null || message[0].length() <= 1)
                    return;
                // Only the text before the first ":::::" is checked as the file. The full, unsplit
                // string is still passed to sendFile.
                String[] f = message[1].split(":::::");
                File file = new File(f[0]);
                // The file must exist, be readable and be non-empty; otherwise a long toast
                // reports it as invalid and nothing is sent.
                if (file.exists() && file.canRead() && file.length() > 0) {
                    service.signalling.fileSender.sendFile(message[0], message[1]);
                } else {
                    Toast.makeText(service, R.string.invalid_file_can_not_send, Toast.LENGTH_LONG).show();
                }
            } else if (extras.containsKey("fileupload")) {

                Log.d("Tracer", "File TransferDialerService");
                String[] message = extras.getStringArray("fileupload");
                String userNumber = null;
                String groupID = null;
                String mediapath = null;
                String Caption = null;
                String callerID = null;

                // Uploads need at least four elements: recipient, group id, media path and message
                // id. An optional fifth element is a caption.
                if (message == null || message.length < 4) {
                    Toast.makeText(service, R.string.invalid_file_can_not_send, Toast.LENGTH_LONG).show();
                    return;
                }
                if (message[0] != null) {
                    userNumber = message[0];
                }
                if (message[1] != null) {
                    groupID = message[1];
                }
                if (message[2] != null) {
                    mediapath = message[2];
                }
                if (message[3] != null) {
                    callerID = message[3];
                }
                if (message.length > 4 && message[4] != null) {
                    Caption = message[4];
                }

                // Any of the four required values being null ends the branch without telling the
                // user, unlike the short-array case above.
                if (userNumber == null || groupID == null || mediapath == null || callerID == null) {
                    return;
                }

                Log.e("HTTPFileMessage: ", mediapath + "  compressing");
                String caption = "";
                // A path of the form "file:::::text" is split into the real path and an embedded
                // caption. For example, "/a.jpg:::::hello" gives path "/a.jpg" and caption
                // "hello".
                if (mediapath.contains(":::::")) {
                    String[] paths = mediapath.split(":::::");
                    caption = paths[1];
                    mediapath = paths[0];

                }
                if (TextUtils.isEmpty(mediapath)) {
                    return;
                }
                // Both captions are passed on: the one embedded in the path and the optional fifth
                // array element.
                service.sendFileCompressed(DialerService.FileSendingType.FILE_SENDING_USING_HTTP, userNumber, groupID, mediapath, caption, callerID, Caption);

            } else if (extras.containsKey("fileredownloaduploaded")) {

                // Downloads the uploaded file again and stores it as a sent file.

                String[] message = extras.getStringArray("fileredownloaduploaded");
                // Recipient and group id start as empty strings rather than null, so the later
                // null check can only fail on the file path or the message id.
                String toNumber = "";
                String groupId = "";
                String filePath = null;
                String callerId = null;

                if (message == null || message.length < 4) {
                    Toast.makeText(service, R.string.invalid_file_can_not_send, Toast.LENGTH_LONG).show();
                    return;
                }
                if (message[0] != null) {
                    toNumber = message[0];
                }
                if (message[1] != null) {
                    groupId = message[1];
                }
                if (message[2] != null) {
                    filePath = message[2];
                }
                if (message[3] != null) {
                    callerId = message[3];
                }

                Log.d("Tracer", "ReDownloading sent file in DialerService.CallerID: " + callerId + " FilePath: " + filePath + " groupID: " + groupId + " number: " + toNumber);

                String token = "";
                String role = "";
                // Reads the stored "username" and "password" preferences and passes them to the
                // download as its token and role arguments.
                token = service.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).getString("username", "");
                role = service.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).getString("password", "");

                if (toNumber == null || groupId == null || filePath == null || callerId == null) {
                    return;
                }

                // A group message needs a non-empty group id other than "-1". For example, "-1" or
                // "" both mean a one-to-one message.
                boolean isGroupMessage = groupId != null && groupId.length() > 0 && !groupId.equals("-1");

                // The local target file is created first and its absolute path is saved on the
                // message row before the download starts, so the row already points at where the
                // file will land.
                File fileToDownloadAsWell = ProfileManager.createReceivedMediaFile(filePath);
                if (!isGroupMessage) {
                    DataHelper.getInstance(service).updateMessageFilePath(callerId, fileToDownloadAsWell.getAbsolutePath());
                } else {
                    DataHelper.getInstance(service).updateGroupMessageFilePath(callerId, fileToDownloadAsWell.getAbsolutePath());
                }

                // The callback is built with this receiver. The service is passed twice: once to
                // the ProfileManager constructor and once as the final argument.
                new ProfileManager(service).downloadFile(ProfileManager.uploadDownloadUrl, token, role, filePath, fileToDownloadAsWell, callerId, isGroupMessage, new SentFileLogCallback(this), service);

            } else if (extras.containsKey("filedownloadretry")) {
                Log.i("Tracer", "File Download RetryDialerService");
                String[] message = extras.getStringArray("filedownloadretry");
                String userNumber = null;
                String groupID = null;
                String mediapath = null;
                String callerID = null;

                // Download retries need at least four elements and return silently when shorter;
                // no toast is shown, unlike the upload branch.
                if (message == null || message.length < 4) {
                    return;
                }
                if (message[0] != null) {
                    userNumber = message[0];
                }
                if (message[1] != null) {
                    groupID = message[1];
                }
                if (message[2] != null) {
                    mediapath = message[2];
                }
                // The message id is taken only from the fifth element, so a four-element array
                // leaves it null and the null check below ends the branch.
                if (message.length > 4 && message[4] != null) {
                    callerID = message[4];
                }

                String token = "";
                String role = "";
                token = service.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).getString("username", "");
                role = service.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).getString("password", "");

                if (userNumber == null || groupID == null || mediapath == null || callerID == null) {
                    return;
                }


                Log.i("TracerHTTPFileMessage: ", "Retry Download: " + mediapath);
                // Any embedded caption is discarded here; only the path part is used to build the
                // download target.
                if (mediapath.contains(":::::")) {
                    String[] paths = mediapath.split(":::::");
                    mediapath = paths[0];
                }

                boolean isGroup = groupID != null && groupID.length() > 0 && !groupID.equals("-1");

                File fileToDownloadAsWell = ProfileManager.createReceivedMediaFile(mediapath);

                Log.i("TracerHTTPFileMessage: ", "Retry Download:   filepath:" + mediapath);

                if (isGroup) {
                    // Before retrying, the stored delivery status for the message is set to 1000,
                    // in the group or the one-to-one table depending on the group test above.
                    DataHelper.getInstance(DialerService.instance).updateGroupMessageDeliveryStatus(callerID, 1000);
                } else {
                    DataHelper.getInstance(DialerService.instance).updateMessageDeliveryStatus(callerID, 1000);
                }

                new ProfileManager(service).downloadFile(ProfileManager.uploadDownloadUrl, token, role, mediapath, fileToDownloadAsWell, callerID, isGroup, new SentFileRetryCallback(this), service);

            } else if (extras.containsKey("fileuploadretry")) {
                Log.d("Tracer", "File Transfer RetryDialerService");
                String[] message = extras.getStringArray("fileuploadretry");
                String userNumber = null;
                String groupID = null;
                String mediapath = null;
                String callerID = null;

                // Upload retries need at least five elements.
                if (message == null || message.length < 5) {
                    return;
                }
                if (message[0] != null) {
                    userNumber = message[0];
                }
                if (message[1] != null) {
                    groupID = message[1];
                }
                if (message[2] != null) {
                    mediapath = message[2];
                }
                if (message[3] != null) {
                    callerID = message[3];
                }
                if (message[4] != null) {
                    callerID = message[4];
                }


                String token = "";
                String role = "";
                token = service.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).getString("username", "");
                role = service.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).getString("password", "");

                if (userNumber == null || groupID == null || mediapath == null || callerID == null) {
                    return;
                }

                Log.e("HTTPFileMessage: ", "Retry: " + mediapath);
                String caption = "";
                if (mediapath.contains(":::::")) {
                    String[] paths = mediapath.split(":::::");
                    caption = paths[1];
                    mediapath = paths[0];
                }

                Log.d("TracerHTTPFileMessage: ", "Retry: caption: " + caption + "  filepath:" + mediapath);

                // Upload arguments are the URL, the stored username and password as token and
                // role, the recipient, group id, path, caption and message id, then "0", the
                // service passed twice, and "0" again.
                new ProfileManager(service).uploadFile(ProfileManager.uploadDownloadUrl, token, role, userNumber, groupID, mediapath, caption, callerID, "0", service, service, "0");

            } else if (extras.containsKey("ReDownloadGroupProfilePic")) {
                String[] message = extras.getStringArray("ReDownloadGroupProfilePic");
                String groupID = null;
                String callerID = null;

                // Needs a group id and a message id; a missing or null value ends the branch
                // silently.
                if (message == null || message.length < 2) {
                    return;
                }
                if (message[0] != null) {
                    groupID = message[0];
                }
                if (message[1] != null) {
                    callerID = message[1];
                }

                if (groupID == null || callerID == null) {
                    return;
                }

                // The service handles fetching the group picture again for the given group and
                // message id.
                service.redownloadGroupProfilePic(groupID, callerID);


            } else if (extras.containsKey("outgoinggroupmessage")) {
                String[] message = extras.getStringArray("outgoinggroupmessage");
                if (message == null)
                    return;
                if (message[0] == null || message[0].length() == 0)
                    return;
                int burnTime = service.getSharedPreferences("burn_pref", Context.MODE_PRIVATE).getInt(message[0], -1);
                // The stored burn time is reset to -1 before the group message is sent. A positive
                // value is passed as the burn argument; otherwise 0 is passed.
                if (burnTime > 0) {
                    service.getSharedPreferences("burn_pref", Context.MODE_PRIVATE).edit().putInt(message[0], -1).apply();
                    // The true argument marks a group send. The one-to-one branch uses sendMessage
                    // with false and a burn time of 0, and sends self-destructing messages through
                    // sendBurnMessage instead.
                    service.signalling.sendMessage(message[0], message[1], true,
                            burnTime, Integer.parseInt(message[3]));
                } else {
                    service.signalling.sendMessage(message[0], message[1], true,
                            0, Integer.parseInt(message[3]));
                }
            } else if (extras.containsKey("editgroupmessage")) {
                String[] message = extras.getStringArray("editgroupmessage");
                if (message == null)
                    return;
                if (message.length < 6)
                    return;
                if (message[0] == null || message[0].length() == 0) return;
                try {
                    service.signalling.editMessage(
                            message[0],
                            message[1],
                            message[2],
                            Integer.parseInt(message[3]),
                            Long.parseLong(message[4]),
                            true,
                            Integer.parseInt(message[5]),
                            null
                    );

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (extras.containsKey("outgoingfuturegroupmessage")) {
                String[] message = extras.getStringArray("outgoingfuturegroupmessage");
                if (message == null) return;
                if (message.length < 5) return;
                if (message[0] == null || message[0].length() == 0) return;
                try {
                    // Scheduled group messages use the per-group "burn_pref" entry, not the global
                    // preference used by the one-to-one scheduled branch.
                    int burnTime = service.getSharedPreferences("burn_pref", Context.MODE_PRIVATE).getInt(message[0], -1);
                    if (burnTime > 0) {
                        service.signalling.sendFutureMessage(message[0], message[1], Long.parseLong(message[2]), true, (short) Integer.parseInt(message[4]), burnTime, Integer.parseInt(message[3]));
                        service.getSharedPreferences("burn_pref", Context.MODE_PRIVATE).edit().putInt(message[0], -1).apply();
                    } else {
                        service.signalling.sendFutureMessage(message[0], message[1], Long.parseLong(message[2]), true, (short) Integer.parseInt(message[4]), 0L, Integer.parseInt(message[3]));

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (extras.containsKey("editfuturegroupmessage")) {
                String[] message = extras.getStringArray("editfuturegroupmessage");
                if (message == null)
                    return;
                // Group edits require seven elements because index 6 supplies the final integer.
                // The timestamp flag comes from the group message table.
                if (message.length < 7)
                    return;
                if (message[0] == null || message[0].length() == 0) return;
                try {

                    short timestamp = DataHelper.getInstance(DialerService.instance).getGroupSendTimestampFlag(message[2]);
                    service.signalling.updateFutureMessage(message[0], message[1], message[2], Long.parseLong(message[3]), Long.parseLong(message[4]), Integer.parseInt(message[5]), true, timestamp, Integer.parseInt(message[6]));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (extras.containsKey("deletefuturegroupmessage")) {
                String[] message = extras.getStringArray("deletefuturegroupmessage");
                if (message == null)
                    return;
                if (message.length < 6)
                    return;
                if (message[0] == null || message[0].length() == 0) return;
                try {

                    short timestamp = DataHelper.getInstance(DialerService.instance).getGroupSendTimestampFlag(message[2]);
                    // Group deletion mirrors the one-to-one form: -1 in place of the edit's status
                    // value, true for the group flag, and [5] as the final integer.
                    service.signalling.updateFutureMessage(message[0], message[1], message[2], Long.parseLong(message[3]), Long.parseLong(message[4]), -1, true, timestamp, Integer.parseInt(message[5]));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (extras.containsKey("changegroupname")) {
                String[] message = extras.getStringArray("changegroupname");
                if (message == null)
                    return;
                if (message[0] == null || message[0].length() == 0)
                    return;
                // The new name is the requested name, then the "_:::*:::_" separator, then the
                // stored picture name. For example, "Team" with picture "ic.jpg" gives
                // "Team_:::*:::_ic.jpg".
                String newName = String.format("%s%s%s", message[1], "_:::*:::_",
                        DataHelper.getInstance(DialerService.instance).getGroupProfileName(message[0]));
                // Arguments are the group id, the combined name, element [2] and element [3]
                // parsed as an int.
                service.signalling.changeGroupName(message[0], newName,
                        message[2], Integer.parseInt(message[3]));
            } else if (extras.containsKey("addgroupmember")) {
                String[] message = extras.getStringArray("addgroupmember");
                if (message == null)
                    return;
                if (message[0] == null || message[0].length() == 0)
                    return;
                // Adding and removing a member both use the positional layout [0] group id, [1],
                // [2], [3] as an int; only a missing or empty group id is rejected.
                service.signalling.addGroupMember(message[0], message[1],
                        message[2], Integer.parseInt(message[3]));
            } else if (extras.containsKey("removegroupmember")) {
                String[] message = extras.getStringArray("removegroupmember");
                if (message == null)
                    return;
                if (message[0] == null || message[0].length() == 0)
                    return;
                service.signalling.removeGroupMember(message[0], message[1],
                        message[2], Integer.parseInt(message[3]));
            } else if (extras.containsKey("group_profile_pic_upload")) {
                String[] message = extras.getStringArray("group_profile_pic_upload");
                if (message == null)
                    return;
                if (message[0] == null || message[0].length() == 0)
                    return;
                if (message[1] == null || message[1].length() == 0)
                    return;

                // Here [0] is the file path and [1] the group id, the reverse of the order used by
                // the other group commands.
                String filePath = message[0];
                String groupID = message[1];
                Log.e("file_path", " " + filePath + "  " + groupID);

                String role = "";
                role = service.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).getString("password", "");
                // Uploads with the live username instead of the stored one, an empty recipient,
                // and the fixed message id "group_profile_pic_caller_id". The explicit return
                // leaves onReceive at once.
                new ProfileManager(service).uploadFile(ProfileManager.uploadDownloadUrl, service.getUsername(), role, "", filePath, groupID, "", "group_profile_pic_caller_id", "0", service, service, "0");
                return;
            } else if (extras.containsKey("leavegroup")) {
                String[] message = extras.getStringArray("leavegroup");
                if (message == null)
                    return;
                if (message[0] == null || message[0].length() == 0)
                    return;

                // Leaving a group sends the same remove-member request, with the caller supplying
                // their own number in the array.
                service.signalling.removeGroupMember(message[0], message[1],
                        message[2], Integer.parseInt(message[3]));

            } else if (extras.containsKey("changestatus")) {
                // Presence publish and unpublish are posted only while signalling exists and SIP
                // is registered; at other times the request is dropped.
                if (service.signalling != null && SipProvider.registered) {
                    service.serviceHandler.post(service.presenceUpdateTask);
                }
            } else if (extras.containsKey("unpublish")) {
                if (service.signalling != null && SipProvider.registered) {
                    service.serviceHandler.post(service.disconnectTask);
                }
            } else if (extras.containsKey("typing")) {
                String number_1 = extras.getString("typing");
                // Missing extras default to a one-to-one chat and an e2e value of 0.
                boolean isGroup = extras.getBoolean("isGroup", false);
                int e2e = extras.getInt("e2e", 0);
                service.signalling.sendTyping(service.getUsername(), number_1, isGroup, e2e);
            } else if (extras.containsKey("seen")) {
                String number_1 = extras.getString("seen");
                String callID = extras.getString("callID");
                boolean isGroup = extras.getBoolean("isGroup", false);
                // The seen receipt carries the chat number, the "callID" message id and whether it
                // belongs to a group.
                service.sendImSeen(number_1, callID, isGroup);
            } else if (extras.containsKey("get_rate_duration")) {
                String number = extras.getString("get_rate_duration");
                // A rate and duration query is sent only when a number is supplied.
                if (number != null)
                    service.signalling.requestRateDuration(number);
            } else if (extras.containsKey("from_call")) {
                String data = extras.getString("from_call");
                // Comparing with the literal first stays null-safe, so a missing "from_call" value
                // matches no action and does nothing.
                if ("reject".equals(data)) {
                    DialerService.stopCall(service);
                } else if ("start_speaker".equals(data)) {
                    // Speaker state is switched on the service's AudioManager for the whole device
                    // audio route.
                    service.audioManager.setSpeakerphoneOn(true);
                } else if ("stop_speaker".equals(data)) {
                    service.audioManager.setSpeakerphoneOn(false);
                } else if ("start_mute".equals(data)) {
                    // Mute is a static flag shared with the media code, so it applies to whichever
                    // call is streaming.
                    MediaState.muted = true;
                } else if ("stop_mute".equals(data)) {
                    MediaState.muted = false;
                } else if ("start_pause".equals(data)) {
                    if (service.signalling != null) {
                        // Pause is stored on the signalling object and skipped when signalling has
                        // not been created.
                        service.signalling.paused = true;
                    }
                } else if ("stop_pause".equals(data)) {
                    if (service.signalling != null) {
                        service.signalling.paused = false;
                    }
                }
            } else if (extras.containsKey("send_dtmf")) {
                // ignored
            } else if (extras.containsKey("restart_sip_provider")) {
                // Rebuilds the service's signalling by calling initSignalling again.
                service.initSignalling();
            } else if (extras.containsKey("start_registration")) {
                DialerService.startRegistrationThread(service);
            } else if (extras.containsKey("GET_REGISTRATION_STATUS")) {
                // Refreshes both the registration icon and the text status from the static
                // registration flag, showing "registered" or "registering".
                service.updateRegistrationImage(SipProvider.registered);
                service.sendDisplayStatus(SipProvider.registered ? service
                        .getString(R.string.registered) : service
                        .getString(R.string.registering));

                // A status update that was deferred earlier is sent now that the display has been
                // refreshed.
                if (service.statusUpdatePending) {
                    service.sendStatusUpdate();
                }
            } else if (extras.containsKey("broadcast_received")) {
                Log.i("Saver", "Received broadcast message in Dialer Service...");
                int status = extras.getInt("savingStatus");
                String requestID = extras.getString("call_id");
                extras.getString("fromUser");
                Log.i("Saver", "status = " + status);
                Log.i("Saver", "call_id = " + requestID);

                // Records the saving status under the request id, with an empty third argument and
                // the current time in millis.
                service.updateStatusAndBroadcast(requestID, status, "", System.currentTimeMillis());

            } else if (extras.containsKey("CALL_RECORDING_IMMEDIATE_START_ACTION")) {
                // Recording start goes through the signalling object, while stop uses the static
                // SipProvider capture call.
                service.signalling.startCallRecording();
            } else if (extras.containsKey("CALL_RECORDING_IMMEDIATE_STOP_ACTION")) {
                SipProvider.stopCapture();
            } else if (extras.containsKey("STOP_SERVICE")) {
                // Stops the static service instance if one exists, which may differ from the bound
                // service field.
                if (DialerService.instance != null) {
                    DialerService.instance.stopSelf();
                    Log.i("PBXDialer", "service stopped");
                }
            } else if (extras.containsKey("PAUSE_REGISTER_UNREGISTER_DIALER")) {
                service.schedulePauseRegistration();
                Log.i("DialerService", "schedulePauseRegistration");

            } else if (extras.containsKey("RESUME_REGISTER_UNREGISTER_DIALER")) {
                service.onScreenOnResume();
                Log.i("DialerService", "screenONAndOnResume");

            } else if (extras.containsKey("KEY_SEND_SUBSCRIBE_FOR_NUMBER")) {
                String number = extras.getString("KEY_SEND_SUBSCRIBE_FOR_NUMBER");
                // The subscribe message for the number is sent on its own new thread, so onReceive
                // returns at once.
                Thread sendNumberInfoThread = new Thread(new SendSequencedMessageTask(this, number));
                sendNumberInfoThread.start();
            } else if (extras.containsKey("wakeup")) {
                String number_1 = extras.getString("wakeup");
                String[] toNumbers = extras.getStringArray("additional_to_numbers");
                boolean isGroup = extras.getBoolean("isGroup", false);
                // The wake-up is sent to the main number and the optional extra recipients;
                // isGroup defaults to false.
                service.signalling.sendWakeup(number_1, toNumbers, isGroup);
            } else if (extras.containsKey("stop_ringing")) {
                String[] data = extras.getStringArray("stop_ringing");
                // Stops immediately unless the array has a second element, in which case only "1",
                // ignoring case, does so. For example, ["x","0"] gives a non-immediate stop, while
                // null or ["x"] stops immediately.
                boolean isImmediateStop = data != null && data.length > 1 ? data[1].equalsIgnoreCase("1") : true;
                DialerService.stopRinging(isImmediateStop);
            } else if (extras.containsKey("initializeMediaRecording")) {
                // Asks the service to load its media recording setting again.
                service.loadRecordingSetting();
            }
        }
    }

}
