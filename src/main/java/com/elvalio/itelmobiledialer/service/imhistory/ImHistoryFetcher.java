/*
 * Fetches instant-message history from the signalling server through UDP packets. A broadcast
 * handled by ImHistoryReceiver runs HistoryRequestTask, which creates a fresh
 * MessageHistoryFetcher, sends a main-list request and starts a HistoryPoller thread.
 * handleResponse parses a reply: it answers a nonce with an authenticated user-history request,
 * builds HistoryMessage entries from message attributes and flags which numbered packets arrived.
 * The poller wakes every 3 seconds to resend the pending step or ask for missing packets, and each
 * non-nonce reply interrupts it to reset its five-attempt budget. When polling ends, the history
 * is processed and GENERIC_HISTORY_RECEIVED_ACTION is broadcast.
 */
package com.elvalio.itelmobiledialer.service.imhistory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.itelmobiledialer.util.FileLogger;
import com.elvalio.itelmobiledialer.util.HexDigest;

import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.Iterator;

public final class ImHistoryFetcher {
    private Context context;
    private SipProvider connection;
    /**
     * Both are replaced by each new request; handleResponse interrupts pollThread after every
     * reply that carries no nonce.
     */
    HistoryPoller poller;
    Thread pollThread;
    /**
     * State of the latest request. HistoryRequestTask replaces it and handleResponse fills it,
     * while a running poller keeps its own reference to the state it was started with.
     */
    private MessageHistoryFetcher state;
    private BroadcastReceiver receiver = new ImHistoryReceiver(this);
    long deadline = Long.MAX_VALUE;

    /**
     * Retry loop for one request: each pass sleeps 3 seconds and then picks the next step from
     * what the state holds. Five passes without an interrupt end the loop.
     */
    final class HistoryPoller implements Runnable {
        /**
         * Shadows the outer state, so a later request replacing the outer field does not change
         * what this poller checks.
         */
        MessageHistoryFetcher state;

        public HistoryPoller(MessageHistoryFetcher messageHistoryFetcher) {
            state = messageHistoryFetcher;
        }

        @Override // java.lang.Runnable
        public final void run() {
            // Labelled so that an interrupt starts over with a fresh attempt count instead of
            // leaving the loop.
            restart:
            while (true) {
                // Set to false when nothing is left to ask for, which ends polling before five
                // attempts.
                boolean keepPolling = true;
                int attempts = 0;
                while (keepPolling && attempts < 5) {
                    try {
                        FileLogger.verbose("IMHistoryFetch", "1");
                        // An interrupt during this sleep, or one that arrived while the previous
                        // pass was sending, surfaces here, because sleep throws at once when the
                        // interrupt flag is already set.
                        Thread.sleep(3000);
                        // handleResponse sets accountName from the nonce attribute; null means no
                        // nonce has come back for the main-list request yet.
                        if (state.accountName != null) {
                            FileLogger.verbose("IMHistoryFetch", "2");
                            // Nonce known but no packet count yet, so the authenticated
                            // user-history request is sent again.
                            if (state.flags == null) {
                                attempts++;
                                byte[] buffer = new byte[1000];
                                int length = ImHistoryFetcher.this.buildUserHistoryRequest(buffer, state.accountName, state.groupName, state.messageBody, state.searchKey);
                                DatagramPacket datagramPacket = new DatagramPacket(buffer, length);
                                datagramPacket.setSocketAddress(connection.autoSignupAddress);
                                connection.sendSignupPacket(datagramPacket);
                            } else {
                                MessageHistoryFetcher historyState = state;
                                // Sequence numbers are 1-based, so flag index i stands for packet
                                // i + 1; downloadedCount 4 with flags [true, false, true, false]
                                // gives missing [2, 4].
                                ArrayList missing = new ArrayList();
                                for (int i = 0; i < historyState.downloadedCount; i++) {
                                    if (!historyState.flags[i]) {
                                        missing.add(Integer.valueOf(i + 1));
                                    }
                                }
                                if (missing.size() > 0) {
                                    FileLogger.verbose("IMHistoryFetch", "3");
                                    Iterator it = missing.iterator();
                                    while (true) {
                                        if (!it.hasNext()) {
                                            break;
                                        }
                                        int sequence = ((Integer) it.next()).intValue();
                                        long start = System.currentTimeMillis();
                                        // Busy-waits until more than 20 ms have passed, spacing
                                        // consecutive missing-packet requests at least that far
                                        // apart.
                                        do {
                                        } while (System.currentTimeMillis() - start <= 20);
                                        ImHistoryFetcher.this.sendMissingPacketRequest(state.accountName, state.groupName, state.messageBody, state.searchKey, String.valueOf(sequence));
                                    }
                                    // The whole batch of missing-packet requests counts as one
                                    // attempt, not one per request.
                                    attempts++;
                                } else {
                                    FileLogger.verbose("IMHistoryFetch", "6");
                                    // Every packet is flagged as received, so the history is
                                    // complete.
                                    keepPolling = false;
                                }
                            }
                        } else {
                            FileLogger.verbose("IMHistoryFetch", "9");
                            attempts++;
                            // Without a network the loop stops at once, and whatever has been
                            // collected is still processed.
                            if (DialerUtils.isNetworkConnected(context)) {
                                FileLogger.verbose("IMHistoryFetch", "10");
                                byte[] buffer = new byte[1000];
                                int length = ImHistoryFetcher.this.buildMainListRequest(buffer);
                                DatagramPacket datagramPacket = new DatagramPacket(buffer, length);
                                connection.sendSignupPacket(datagramPacket);
                            } else {
                                FileLogger.verbose("IMHistoryFetch", "11");
                                keepPolling = false;
                            }
                        }
                    } catch (InterruptedException e) {
                        FileLogger.verbose("IMHistoryFetch", "12");
                        e.printStackTrace();
                        // a response arrived: start counting attempts again
                        continue restart;
                    }
                }
                FileLogger.verbose("IMHistoryFetch", "13");
                // Reached after five uninterrupted attempts, when the network is gone, or when all
                // packets have arrived; each case processes the history and broadcasts.
                state.processHistory(context, connection);
                Intent intent = new Intent("GENERIC_HISTORY_RECEIVED_ACTION");
                LocalBroadcastManager.getInstance(ImHistoryFetcher.this.context.getApplicationContext()).sendBroadcast(intent);
                return;
            }
        }
    }

    /**
     * Starts one history request: stores its parameters in a new state, sends the first packet and
     * launches the poller that drives retries.
     */
    final class HistoryRequestTask implements Runnable {
        String endTime;
        String groupId;
        String number;

        public HistoryRequestTask(String endTime, String number, String groupId) {
            this.endTime = endTime;
            this.number = number;
            this.groupId = groupId;
        }

        @Override // java.lang.Runnable
        public final void run() {
            try {
                // A fresh state drops the flags and messages of any earlier request. endTime,
                // number and groupId go into groupName, messageBody and searchKey, which are later
                // passed as endTime, from and groupId to the request builders.
                state = new MessageHistoryFetcher();
                state.groupName = endTime;
                state.messageBody = number;
                state.searchKey = groupId;
                FileLogger.info("IMHistoryFetch", "sendIMMainHistoryListRequest: from: " + number + " groupID: " + groupId + " endTime: " + endTime);
                byte[] buffer = new byte[1000];
                int length = ImHistoryFetcher.this.buildMainListRequest(buffer);
                DatagramPacket datagramPacket = new DatagramPacket(buffer, length);
                datagramPacket.setSocketAddress(connection.autoSignupAddress);
                connection.sendSignupPacket(datagramPacket);
                // The poller starts after the first send, so its first resend comes about 3
                // seconds later.
                poller = new HistoryPoller(state);
                pollThread = new Thread(poller);
                pollThread.start();
            } catch (Exception e) {
                // Any failure here is printed; the poller is started only by the last statement,
                // so a failure before it leaves no poller for this request.
                e.printStackTrace();
            }
        }
    }

    public ImHistoryFetcher(Context context) {
        this.context = context;
    }

    /**
     * Needed before any request runs, since every send and the autoSignupAddress come from this
     * provider.
     */
    public final void setConnection(SipProvider sipProvider) {
        this.connection = sipProvider;
    }

    /**
     * Listens for the main-history and user-history request actions; unregister() removes the same
     * receiver.
     */
    public final void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SEND_IM_MAIN_HISTORY_REQUEST_ACTION");
        intentFilter.addAction("SEND_IM_USER_HISTORY_REQUEST_ACTION");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    public final void unregister() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    // Packet layout: 2-byte message type, 2-byte total length, then attributes
    // of 2-byte type, 2-byte length and value; the first one is the user name.
    private int buildMainListRequest(byte[] buffer) {
        // Message type 96. A 5-byte user name ends at pos 13, so bytes 2 and 3 become 0 and 13,
        // and 13 is returned.
        buffer[0] = 0;
        buffer[1] = 96;
        buffer[4] = 0;
        // Attribute lengths are written to their low byte only; the high byte is always 0.
        buffer[5] = 1;
        // The context must be the DialerService, or this cast throws ClassCastException.
        byte[] bytes = ((DialerService) context).getUsername().getBytes();
        buffer[6] = 0;
        buffer[7] = (byte) bytes.length;
        int pos = 8;
        for (int i = 0; i < bytes.length; i++) {
            buffer[pos] = bytes[i];
            pos++;
        }
        // The total length is written last, once pos is known, and it includes the 4-byte header.
        buffer[2] = (byte) ((pos >> 8) & 255);
        buffer[3] = (byte) (pos & 255);
        return pos;
    }

    /**
     * Builds message type 98 with attributes 1 user name, 5 nonce, 2 digest, 61 from, 67 end time
     * and, only for a non-empty groupId, 63 group id; returns the byte count.
     */
    private int buildUserHistoryRequest(byte[] buffer, String nonce, String endTime, String from, String groupId) {
        buffer[0] = 0;
        buffer[1] = 98;
        buffer[4] = 0;
        buffer[5] = 1;
        byte[] bytes = ((DialerService) context).getUsername().getBytes();
        buffer[6] = 0;
        buffer[7] = (byte) bytes.length;
        int pos = 8;
        for (int i = 0; i < bytes.length; i++) {
            buffer[pos] = bytes[i];
            pos++;
        }
        buffer[pos++] = 0;
        buffer[pos++] = 5;
        byte[] nonceBytes = nonce.getBytes();
        buffer[pos++] = 0;
        buffer[pos++] = (byte) nonceBytes.length;
        for (int i = 0; i < nonceBytes.length; i++) {
            buffer[pos] = nonceBytes[i];
            pos++;
        }
        buffer[pos++] = 0;
        buffer[pos++] = 2;
        // The proof of credentials is the hex digest that HexDigest appends for nonce + user name
        // + password, so the password itself is not written into the packet.
        ByteArray digest = new ByteArray(100);
        ByteArray digestInput = new ByteArray(100);
        digestInput.append(nonce).append(((DialerService) context).getUsername()).append(((DialerService) context).getPassword());
        HexDigest.appendDigestHex(digest, digestInput);
        byte[] digestBytes = digest.getBytes();
        buffer[pos++] = 0;
        buffer[pos++] = (byte) digestBytes.length;
        for (int i = 0; i < digestBytes.length; i++) {
            buffer[pos] = digestBytes[i];
            pos++;
        }
        buffer[pos++] = 0;
        buffer[pos++] = 61;
        byte[] fromBytes = from.getBytes();
        buffer[pos++] = 0;
        buffer[pos++] = (byte) fromBytes.length;
        for (int i = 0; i < fromBytes.length; i++) {
            buffer[pos] = fromBytes[i];
            pos++;
        }
        buffer[pos++] = 0;
        buffer[pos++] = 67;
        // getStringExtra gives null for an absent end-time extra, and getBytes on it would throw
        // NullPointerException here.
        byte[] endTimeBytes = endTime.getBytes();
        buffer[pos++] = 0;
        buffer[pos++] = (byte) endTimeBytes.length;
        for (int i = 0; i < endTimeBytes.length; i++) {
            buffer[pos] = endTimeBytes[i];
            pos++;
        }
        // A null or empty groupId leaves out attribute 63, as in the main-history request, which
        // passes null.
        if (groupId != null && groupId.length() > 0) {
            buffer[pos++] = 0;
            buffer[pos++] = 63;
            byte[] groupIdBytes = groupId.getBytes();
            buffer[pos++] = 0;
            buffer[pos++] = (byte) groupIdBytes.length;
            for (int i = 0; i < groupIdBytes.length; i++) {
                buffer[pos] = groupIdBytes[i];
                pos++;
            }
        }
        // Each attribute adds 4 bytes plus its value, so five attributes whose values total 60
        // bytes give 4 + 20 + 60 = 84.
        buffer[2] = (byte) ((pos >> 8) & 255);
        buffer[3] = (byte) (pos & 255);
        return pos;
    }

    /**
     * Asks again for one packet of the user history. It uses type 96, like the main-list request,
     * with user name, nonce, digest, from fixed to "-1", end time and attribute 33, which holds
     * the 1-based sequence as text, such as "2".
     */
    public final void sendMissingPacketRequest(String nonce, String endTime, String from, String groupId, String missingSequence) {
        try {
            byte[] buffer = new byte[1000];
            buffer[0] = 0;
            buffer[1] = 96;
            buffer[4] = 0;
            buffer[5] = 1;
            byte[] bytes = ((DialerService) context).getUsername().getBytes();
            buffer[6] = 0;
            buffer[7] = (byte) bytes.length;
            int pos = 8;
            for (int i = 0; i < bytes.length; i++) {
                buffer[pos] = bytes[i];
                pos++;
            }
            buffer[pos++] = 0;
            buffer[pos++] = 5;
            byte[] nonceBytes = nonce.getBytes();
            buffer[pos++] = 0;
            buffer[pos++] = (byte) nonceBytes.length;
            for (int i = 0; i < nonceBytes.length; i++) {
                buffer[pos] = nonceBytes[i];
                pos++;
            }
            buffer[pos++] = 0;
            buffer[pos++] = 2;
            ByteArray digest = new ByteArray(100);
            ByteArray digestInput = new ByteArray(100);
            digestInput.append(nonce).append(((DialerService) context).getUsername()).append(((DialerService) context).getPassword());
            HexDigest.appendDigestHex(digest, digestInput);
            byte[] digestBytes = digest.getBytes();
            buffer[pos++] = 0;
            buffer[pos++] = (byte) digestBytes.length;
            for (int i = 0; i < digestBytes.length; i++) {
                buffer[pos] = digestBytes[i];
                pos++;
            }
            buffer[pos++] = 0;
            buffer[pos++] = 61;
            byte[] fromBytes = "-1".getBytes();
            buffer[pos++] = 0;
            buffer[pos++] = (byte) fromBytes.length;
            for (int i = 0; i < fromBytes.length; i++) {
                buffer[pos] = fromBytes[i];
                pos++;
            }
            buffer[pos++] = 0;
            buffer[pos++] = 67;
            byte[] endTimeBytes = endTime.getBytes();
            buffer[pos++] = 0;
            buffer[pos++] = (byte) endTimeBytes.length;
            for (int i = 0; i < endTimeBytes.length; i++) {
                buffer[pos] = endTimeBytes[i];
                pos++;
            }
            buffer[pos++] = 0;
            buffer[pos++] = 33;
            byte[] sequenceBytes = missingSequence.getBytes();
            buffer[pos++] = 0;
            buffer[pos++] = (byte) sequenceBytes.length;
            for (int i = 0; i < sequenceBytes.length; i++) {
                buffer[pos] = sequenceBytes[i];
                pos++;
            }
            buffer[2] = (byte) ((pos >> 8) & 255);
            buffer[3] = (byte) (pos & 255);
            DatagramPacket datagramPacket = new DatagramPacket(buffer, pos);
            connection.sendSignupPacket(datagramPacket);
            FileLogger.verbose("IMHistoryFetch", "sendMissingIMMainHistoryPacketRequest: from: " + from + " groupID: " + groupId + " missingPacketSequence: " + missingSequence + " endTime: " + endTime + " nonoe: " + nonce);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses one reply as type/length/value attributes after the 4-byte header. It stores a nonce,
     * assembles messages into state and records the packet sequence, then either answers the nonce
     * or interrupts the poller.
     */
    public final void handleResponse(byte[] packet) {
        if (packet.length < 4) {
            return;
        }
        // The declared length from bytes 2 and 3 is capped by the array length, so a header
        // claiming 200 bytes on a 60-byte packet parses only 60.
        int packetLength = Math.min(((packet[2] & 255) << 8) | (packet[3] & 255), packet.length);
        int pos = 4;
        String nonce = null;
        int status = -1;
        int editCount = -1;
        int totalPacketCount = -1;
        String fromUser = null;
        String toUser = null;
        String message = null;
        String callId = null;
        String timeStamp = null;
        String groupId = null;
        String partCount = null;
        String partNumber = null;
        String futureTimeStamp = null;
        int currentSequence = -1;
        // Each attribute needs a full 4-byte header; a value running past packetLength stops
        // parsing and keeps what was already read.
        while (pos + 4 <= packetLength) {
            int type = ((packet[pos] & 255) << 8) | (packet[pos + 1] & 255);
            pos += 2;
            int length = ((packet[pos] & 255) << 8) | (packet[pos + 1] & 255);
            pos += 2;
            if (pos + length > packetLength) {
                break;
            }
            // The nonce goes into state.accountName, which the poller checks, and is kept locally
            // to be answered below.
            if (type == 5 && length > 0) {
                ByteArray attribute = new ByteArray(packet, pos, length);
                pos += length;
                FileLogger.verbose("IMHistoryFetch", "PASSWORD_NONCE: " + attribute.toString());
                String value = attribute.toString();
                state.accountName = value;
                nonce = value;
            } else if (type == 61 && length > 0) {
                ByteArray attribute = new ByteArray(packet, pos, length);
                pos += length;
                String value = attribute.toString();
                FileLogger.verbose("IMHistoryFetch", "FROM_USER: " + value);
                fromUser = value;
            } else if (type == 62 && length > 0) {
                ByteArray attribute = new ByteArray(packet, pos, length);
                pos += length;
                String value = attribute.toString();
                FileLogger.verbose("IMHistoryFetch", "TO_USER: " + value);
                toUser = value;
            } else if (type == 64 && length > 0) {
                ByteArray attribute = new ByteArray(packet, pos, length);
                pos += length;
                String value = attribute.toString();
                FileLogger.verbose("IMHistoryFetch", "MESSAGE: " + value);
                message = value;
            } else if (type == 65 && length > 0) {
                ByteArray attribute = new ByteArray(packet, pos, length);
                pos += length;
                String value = attribute.toString();
                FileLogger.verbose("IMHistoryFetch", "CALL_ID: " + value);
                callId = value;
            } else if (type == 66 && length > 0) {
                ByteArray attribute = new ByteArray(packet, pos, length);
                pos += length;
                String value = attribute.toString();
                FileLogger.verbose("IMHistoryFetch", "TIME_STAMP: " + value);
                timeStamp = value;
            } else if (type == 3 && length >= 2) {
                int value = ((packet[pos] & 255) << 8) | (packet[pos + 1] & 255);
                pos += 2;
                FileLogger.verbose("IMHistoryFetch", "STATUS: " + value);
                status = value;
            } else if (type == 63 && length > 0) {
                ByteArray attribute = new ByteArray(packet, pos, length);
                pos += length;
                String value = attribute.toString();
                FileLogger.verbose("IMHistoryFetch", "GROUP_ID: " + value);
                groupId = value;
            } else if (type == 68 && length > 0) {
                ByteArray attribute = new ByteArray(packet, pos, length);
                // The value "3/7" gives partNumber "3" and partCount "7", later parsed into order
                // and retryCount; "3" alone sets only partNumber. Non-numeric parts make
                // Integer.parseInt throw.
                String[] parts = attribute.toString().split("/");
                String number = parts[0];
                if (parts.length > 1) {
                    partCount = parts[1];
                }
                FileLogger.verbose("IMHistoryFetch", "MULTI_PART: " + number);
                pos += length;
                partNumber = number;
            } else if (type == 69 && length >= 2) {
                int value = ((packet[pos] & 255) << 8) | (packet[pos + 1] & 255);
                pos += 2;
                FileLogger.verbose("IMHistoryFetch", "EDIT_COUNT: " + value);
                editCount = value;
            } else if (type == 70 && length > 0) {
                ByteArray attribute = new ByteArray(packet, pos, length);
                pos += length;
                String value = attribute.toString();
                FileLogger.verbose("IMHistoryFetch", "FUTURE_TIME_STAMP: " + value);
                futureTimeStamp = value;
            } else if (type == 71 && length >= 2) {
                int value = ((packet[pos] & 255) << 8) | (packet[pos + 1] & 255);
                pos += 2;
                FileLogger.verbose("IMHistoryFetch", "TOTAL_PACKET_COUNT: " + value);
                totalPacketCount = value;
            } else if (type == 23 && length >= 2) {
                int value = ((packet[pos] & 255) << 8) | (packet[pos + 1] & 255);
                pos += 2;
                // flags and downloadedCount are sized from the first count seen; later count
                // attributes leave an existing array unchanged.
                if (state.flags == null) {
                    MessageHistoryFetcher historyState = state;
                    historyState.flags = new boolean[value];
                    historyState.downloadedCount = value;
                }
                FileLogger.verbose("IMHistoryFetch", "TOTAL_PACKET_COUNT: " + value);
            } else if (type == 24 && length >= 2) {
                int value = ((packet[pos] & 255) << 8) | (packet[pos + 1] & 255);
                pos += 2;
                FileLogger.verbose("IMHistoryFetch", "CURRENT_PACKET_SEQ: " + value);
                currentSequence = value;
            } else {
                // Unknown types are skipped by their declared length.
                FileLogger.verbose("IMHistoryFetch", "ATTRIBUTE TYPE: " + type);
                pos += length;
            }
            // Checked after every attribute. Once the seven required values are present, a message
            // is built with the optional values seen before it, and everything is cleared so the
            // next message starts empty.
            if (fromUser != null && toUser != null && message != null && timeStamp != null && status != -1 && groupId != null && callId != null) {
                FileLogger.verbose("IMHistoryFetch", "--------------------Got all necessary info: creating IMHistoryMainEntry-------------------------");
                MessageHistoryFetcher.HistoryMessage historyMessage = state.new HistoryMessage();
                historyMessage.sender = fromUser;
                historyMessage.recipient = toUser;
                historyMessage.content = message;
                // The time stamp must be a decimal long; otherwise NumberFormatException leaves
                // this method before anything below runs.
                historyMessage.time = Long.parseLong(timeStamp);
                historyMessage.status = status;
                historyMessage.groupId = groupId;
                historyMessage.messageId = callId;
                if (partCount != null) {
                    historyMessage.retryCount = Integer.parseInt(partCount);
                }
                if (partNumber != null) {
                    historyMessage.order = Integer.parseInt(partNumber);
                }
                if (editCount != -1) {
                    historyMessage.editCount = editCount;
                }
                if (futureTimeStamp != null) {
                    historyMessage.sentTime = Long.parseLong(futureTimeStamp);
                }
                if (totalPacketCount != -1) {
                    historyMessage.mediaState = totalPacketCount;
                }
                state.addMessage(historyMessage);
                fromUser = null;
                toUser = null;
                message = null;
                timeStamp = null;
                status = -1;
                groupId = null;
                callId = null;
                editCount = -1;
                totalPacketCount = -1;
                partNumber = null;
                partCount = null;
                futureTimeStamp = null;
            }
        }
        // A nonce is answered at once with the user-history request. The poller is not
        // interrupted, so if nothing more arrives it resends that request on its next pass.
        if (nonce != null) {
            byte[] request = new byte[1000];
            int requestLength = buildUserHistoryRequest(request, nonce, state.groupName, state.messageBody, state.searchKey);
            DatagramPacket datagramPacket = new DatagramPacket(request, requestLength);
            datagramPacket.setSocketAddress(connection.autoSignupAddress);
            connection.sendSignupPacket(datagramPacket);
            return;
        }
        MessageHistoryFetcher historyState = state;
        // Sequence 3 marks flags[2]. An absent sequence (-1) or one beyond the array marks
        // nothing, and a repeated packet is not counted twice in failedCount.
        int index = currentSequence - 1;
        if (historyState.flags != null && index >= 0 && index < historyState.flags.length && !historyState.flags[index]) {
            historyState.flags[index] = true;
            historyState.failedCount++;
        }
        // Interrupting restarts the poller's five-attempt count, so polling goes on as long as
        // replies keep arriving.
        pollThread.interrupt();
    }
}
