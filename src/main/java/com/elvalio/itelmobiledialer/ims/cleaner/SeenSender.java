package com.elvalio.itelmobiledialer.ims.cleaner;

import android.content.Intent;
import android.text.TextUtils;

import com.elvalio.itelmobiledialer.util.DebugLogger;

import java.util.HashSet;

public final class SeenSender extends Thread {
    private static final DebugLogger log = new DebugLogger("SeenSenderThread");

    private final SetBlockingQueue<String> queue;
    //record of the ids that have been taken from the queue and sent
    private volatile HashSet<String> sentIds = new HashSet<>();

    private final String sender; //the sender name, sent as the "seen" extra
    private final boolean isGroup; //is this message from a group

    private boolean running; //to control the loop

    /**
     * Constructs a new seen sender and starts its thread.
     * @param sender The sender name of the reporting client
     * @param isGroup To identify whether this message was part of a group or not
     */
    public SeenSender(String sender, boolean isGroup) {
        // Every field is assigned before start() because the thread reads sender and isGroup as
        // soon as it runs.
        queue = new SetBlockingQueue<>(100);
        queue.clear();
        this.sender = sender;
        this.isGroup = isGroup;
        running = true;
        // The thread starts in the constructor, so start() must remain the last step.
        start();
    }

    /**
     * Adds a new callId to queue for seen-message sending
     * @param callId Call ID
     */
    public final void enqueue(String callId) {
        // Null or empty ids are dropped and never broadcast.
        if (!TextUtils.isEmpty(callId)) {
            queue.add(callId);
        }
    }

    @Override public final void run() {
        // The catch swallows every exception, including one from an interrupt, so the loop only
        // ends when running is false at the next check.
        while (running) {
            try {
                String callId = queue.take();
                if (!sentIds.add(callId)) {
                    continue;
                }
                log.debug("sending "+callId);
                // Each id becomes one broadcast carrying the sender, the callID and the group
                // flag.
                Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
                intent.putExtra("seen", sender);
                intent.putExtra("callID", callId);
                intent.putExtra("isGroup", isGroup);
                LocalBroadcaster.send(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops sending and processing the message queue
     */
    public final void stopSending() {
        running = false;
        interrupt();
    }
}
