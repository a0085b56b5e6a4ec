/*
 * Resends queued signalling messages on a single background thread, which the first schedule call
 * starts. A message is resent until it is cancelled or has gone out maxSendCount times. schedule
 * stores a message under a key, replacing any earlier one for that key and restarting its count;
 * cancel removes the key so it is not sent again. The loop runs every 200 ms, counts idle passes
 * per entry and sends through provider.sendRaw. When an entry's count runs out, an INVITE leads to
 * provider.cancelCall and an INVITE_FT to a transfer timeout on the account.
 */
package com.elvalio.itelmobiledialer.signalling;

import android.text.TextUtils;
import android.util.Log;

import com.elvalio.itelmobiledialer.util.ByteArray;

import java.util.concurrent.ConcurrentHashMap;

public final class InCallRetransmissionThread extends Thread {
    /**
     * Send how many times before dropping the session
     */
    private final int maxSendCount = 10;
    private final int retryIntervalMs = 500;
    /**
     * Scratch copy reused for every send. It is filled while holding the entry's lock, and the
     * send then happens outside that lock.
     */
    private ByteArray buffer = new ByteArray(2000);
    private SipProvider provider;
    private boolean running;
    private ConcurrentHashMap<String, RetransmitEntry> pendingEntries = new ConcurrentHashMap<String, RetransmitEntry>();

    public InCallRetransmissionThread(SipProvider provider) {
        this.provider = provider;
    }

    /**
     * Clears running and interrupts the thread so a pending wait or sleep ends, then blocks until
     * run returns. The interrupt is caught inside the loop, which then sees running false and
     * exits. A Java thread can be started only once, so schedule must not be called after
     * shutdown.
     */
    public final void shutdown() {
        running = false;
        interrupt();
        try {
            join();
        } catch (InterruptedException e) {

            e.printStackTrace();
        }
    }

    @Override
    public final void run() {

        while (running) {
            try {

                synchronized (this) {
                    // Blocks until schedule notifies. After waking the loop goes straight on, and
                    // an empty map just makes one idle pass.
                    if (pendingEntries.size() == 0) {
                        this.wait();
                    }
                }

                for (String key : pendingEntries.keySet()) {
                    RetransmitEntry entry = pendingEntries.get(key);
                    if (entry != null) {

                        // idleTicks counts 200 ms passes. DISCONNECT entries resend on every pass;
                        // other states resend only once the count passes 5, i.e. every sixth pass,
                        // about 1.2 s. Example: an INVITE is first sent about 1.2 s after
                        // scheduling and for the tenth time about 12 s after, and then the call is
                        // cancelled. A DISCONNECT uses up its ten sends in about 2 s.
                        entry.idleTicks++;
                        if ((entry.state == State.DISCONNECT) || entry.idleTicks > 5) {
                            synchronized (entry) {
                                buffer.copy(entry.data);
                            }

                            provider.sendRaw(buffer);
                            entry.idleTicks = 0;

                            entry.sentCount++;
                            if (entry.sentCount >= maxSendCount) {
                                // Entries in states other than INVITE_FT and INVITE are simply
                                // dropped after their last send.
                                pendingEntries.remove(key);
                                if (entry.state == State.INVITE_FT) {
                                    provider.account.onTransferTimeout(provider.account.getCurrentTransfer());
                                    provider.account.clearTransfer();
                                } else if (entry.state == State.INVITE) {
                                    Log.i("icr", "Sending Bye : " + entry.state + " SentCount " + entry.sentCount
                                            + " for: " + entry.key);
                                    provider.cancelCall(entry.key);
                                }
                            }
                        }
                    }
                }

                Thread.sleep(200);
            } catch (InterruptedException e) {

                e.printStackTrace();
            }

        }

    }

    public final void schedule(String key, ByteArray data, State state) {
        synchronized (this) {
            if (!isAlive()) {
                running = true;
                start();
            }
        }
        RetransmitEntry entry = pendingEntries.get(key);
        if (entry == null) {
            entry = new RetransmitEntry();
            pendingEntries.put(key, entry);
        }
        // Locking the entry keeps run from copying half-written data. sentCount restarts, but
        // idleTicks is kept, so rescheduling does not delay the next send.
        synchronized (entry) {
            entry.sentCount = 0;
            entry.state = state;
            entry.data.copy(data);
            entry.key = key;
        }
        // Wakes the loop if it is waiting on an empty map.
        synchronized (this) {
            this.notify();
        }
    }

    /**
     * Null or empty keys are ignored. The loop may already hold the entry and send it once more
     * after it is removed here.
     */
    public final void cancel(String key) {
        if (!TextUtils.isEmpty(key)) {
            if (pendingEntries.containsKey(key)) {
                pendingEntries.remove(key);
            }
        }

    }

    public enum State {
        INVITE, ACCEPT, DISCONNECT, INVITE_FT, INFO, MERGE, REFER
    }

    private final class RetransmitEntry {
        State state;
        String key;
        private ByteArray data;
        private int idleTicks;
        private int sentCount;

        {
            data = new ByteArray(2000);
        }
    }
}
