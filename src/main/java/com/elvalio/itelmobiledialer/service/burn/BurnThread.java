/*
 * Runs the burn loop on its own thread. It waits on the shared lock while there are no entries,
 * then walks every entry and removes those whose timestamp has passed. Each removed entry's
 * message is either deleted through DataHelper or, when its chat window is showing, kept in
 * pendingMessages and broadcast by caller id and message type. It then sleeps for burnThreadDelay
 * and repeats until running is cleared. BurnTimerReceiver wakes it from the wait or cuts the sleep
 * short through the shared lock, waiting flag and an interrupt.
 */
package com.elvalio.itelmobiledialer.service.burn;

import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.database.BurnEntry;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.ActivityTracker;
import com.elvalio.itelmobiledialer.xdatabase.ConversationQueries;

import java.util.ArrayList;
import java.util.Map;

final class BurnThread implements Runnable {
    final BurnMessageHelper burnHelper;

    BurnThread(BurnMessageHelper burnHelper) {
        super();
        this.burnHelper = burnHelper;
    }

    @Override
    public final void run() {
        // The lists are made once per run and cleared for each entry, so at dispatch each holds at
        // most the current entry's PendingBurn.
        burnHelper.normalExpired = new ArrayList<>();
        burnHelper.chatExpired = new ArrayList<>();
        while (burnHelper.running) {
            Log.v("BurnThread", "Running");
            // The size is re-checked after every wake, so a spurious wakeup or interrupt leads
            // back to waiting; a wake after unregisterTimerReceiver ends the loop.
            while (burnHelper.running && BurnMessageHelper.burnEntries.size() == 0) {
                // waiting is set under the lock, so BurnTimerReceiver, which reads and clears it
                // under the same lock, notifies only while this thread is about to wait or
                // waiting.
                synchronized (BurnMessageHelper.lock) {
                    try {
                        Log.v("BurnThread", "Waiting");
                        BurnMessageHelper.waiting = true;
                        // Checking running inside the lock means either the stop flag is already
                        // false and the wait is skipped, or the wait begins before
                        // unregisterTimerReceiver's notifyAll can take the lock.
                        if (burnHelper.running) BurnMessageHelper.lock.wait();
                    } catch (InterruptedException e) {
                        // BurnTimerReceiver interrupts after notifying, so an interrupt can land
                        // here; the outer condition then decides whether to wait again.
                        e.printStackTrace();
                    }
                }
                Log.v("BurnThread", "Waiting finished");
            }
            // Removing from a ConcurrentHashMap while iterating it is allowed; entries added
            // during the pass may or may not be seen.
            for (Map.Entry<String, BurnEntry> entry : BurnMessageHelper.burnEntries.entrySet()) {
                burnHelper.normalExpired.clear();
                burnHelper.chatExpired.clear();
                String callerId = entry.getKey();
                String number = entry.getValue().number;
                long now = System.currentTimeMillis();
                Log.e("BurnThread", "callerId: " + callerId + " number: " + number + "  entry: " + BurnMessageHelper.burnEntries.get(callerId).timestamp);
                // timestamp is an absolute deadline in currentTimeMillis units: an entry stamped
                // 10000 is due on any pass where now is 10000 or more.
                if (now >= entry.getValue().timestamp) {
                    Log.e("BurnThread", "deletable: callerId: " + callerId + " number: " + number + "  entry: " + BurnMessageHelper.burnEntries.get(callerId).timestamp + " type: " + entry.getValue().entryType);
                    // entryType 0 goes to normalExpired and 1 to chatExpired. Any other value is
                    // never removed and is checked again every pass.
                    if (entry.getValue().entryType == 0) {
                        // messageType is cast to short, so only its low 16 bits survive as the message
                        // type.
                        BurnMessageHelper.PendingBurn pb = new BurnMessageHelper.PendingBurn(callerId, (short) entry.getValue().messageType, "");
                        burnHelper.normalExpired.add(pb);
                        DataHelper.getInstance(burnHelper.context).deleteBurnMessage(callerId);
                        BurnMessageHelper.burnEntries.remove(callerId);
                    } else if (entry.getValue().entryType == 1) {
                        BurnMessageHelper.PendingBurn pb = new BurnMessageHelper.PendingBurn(callerId, (short) entry.getValue().messageType, "");
                        burnHelper.chatExpired.add(pb);
                        DataHelper.getInstance(burnHelper.context).deleteBurnMessage(callerId);
                        BurnMessageHelper.burnEntries.remove(callerId);
                    }
                }
                // Unset means true, so expired messages in a visible window are broadcast unless
                // this preference is off.
                boolean flag = burnHelper.prefs.getBoolean("visualization_of_burning_messages", true);
                // 3 is passed to isChatActive when the conversation has no row or its is_encrypted
                // value is not a number; this lookup runs for every entry, though for an unexpired
                // one both lists are empty and nothing follows.
                int encryptionState = 3;
                Cursor chatRecordCursor = ConversationQueries.findByCallId(callerId);
                if (chatRecordCursor != null && chatRecordCursor.moveToFirst()) {
                    try {
                        encryptionState = Integer.parseInt(chatRecordCursor.getString(chatRecordCursor.getColumnIndex("is_encrypted")));
                    } catch (Exception e) {
                        // unreadable value: keep the default
                    }
                }
                if (chatRecordCursor != null) {
                    chatRecordCursor.close();
                }
                if (ActivityTracker.isChatActive(number, number, encryptionState)) {
                    Log.e("BurnThread", "chatwindow active for: " + number);
                    // ActivityTracker.active picks which single list this branch handles:
                    // chatExpired goes to group deletion, normalExpired to plain deletion.
                    if (ActivityTracker.active) {
                        for (BurnMessageHelper.PendingBurn pb : burnHelper.chatExpired) {
                            if (flag) {
                                // The entry stays in pendingMessages under the same key as the
                                // CALLER_ID extra.
                                BurnMessageHelper.pendingMessages.put(entry.getKey(), entry.getValue());
                                Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent");
                                intent.putExtra("CALLER_ID", pb.callerId);
                                // messageType is a short, so the extra is stored as a short and
                                // must be read back with getShortExtra.
                                intent.putExtra("MESSAGE_TYPE", pb.messageType);
                                LocalBroadcastManager.getInstance(burnHelper.context).sendBroadcast(intent);
                                Log.e("BurnThread", pb.callerId + "sending broadcast");
                            } else {
                                DataHelper.getInstance(burnHelper.context).deleteGroupMessage(number, pb.callerId);
                            }
                        }
                    } else {
                        for (BurnMessageHelper.PendingBurn pb : burnHelper.normalExpired) {
                            if (flag) {
                                BurnMessageHelper.pendingMessages.put(entry.getKey(), entry.getValue());
                                Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent");
                                intent.putExtra("CALLER_ID", pb.callerId);
                                intent.putExtra("MESSAGE_TYPE", pb.messageType);
                                LocalBroadcastManager.getInstance(burnHelper.context).sendBroadcast(intent);
                                Log.e("BurnThread", pb.callerId + " sending broadcast normal chat");
                            } else {
                                DataHelper.getInstance(burnHelper.context).deleteMessage(number, pb.callerId);
                            }
                        }
                    }
                } else {
                    // With no visible window both lists are deleted directly, whatever the
                    // visualization preference says.
                    for (BurnMessageHelper.PendingBurn pb : burnHelper.normalExpired) {
                        DataHelper.getInstance(burnHelper.context).deleteMessage(number, pb.callerId);
                    }
                    for (BurnMessageHelper.PendingBurn pb : burnHelper.chatExpired) {
                        DataHelper.getInstance(burnHelper.context).deleteGroupMessage(number, pb.callerId);
                    }
                }
            }
            Log.e("BurnThread", "Thread flag: " + burnHelper.running + " BURN_THREAD_DELAY: " + BurnMessageHelper.burnThreadDelay);
            try {
                // When every burn time is 0 the delay is 0 and the loop passes back-to-back; an
                // interrupt from BurnTimerReceiver ends a sleep early so the next pass uses the
                // new delay.
                Thread.sleep((int) BurnMessageHelper.burnThreadDelay);
            } catch (java.lang.InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.v("BurnThread", "Thread terminated");
    }
}
