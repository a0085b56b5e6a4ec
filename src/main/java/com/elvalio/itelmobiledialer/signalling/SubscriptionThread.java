/*
 * Keeps presence subscriptions in line with the loaded presence contacts. run waits for those
 * contacts, then queues either every contact (first time) or the differences against
 * subscribedContacts. sendPending then resends each queued entry that has a body every few
 * seconds, in sequence order, until removeSubscription deletes it by its sequence number. The
 * queue is a synchronized sorted map shared with callers of addSubscription and
 * removeSubscription. Code that queues several entries holds its lock for the whole step.
 */
package com.elvalio.itelmobiledialer.signalling;

import android.util.Log;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.DialerUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public final class SubscriptionThread extends Thread {
    /**
     * Maps sequence number to entry; the TreeMap makes entries go out in the order they were
     * queued.
     */
    private final SortedMap<Integer, SubscriptionEntry> pendingMessages = Collections.synchronizedSortedMap(new TreeMap<Integer, SubscriptionEntry>());
    private volatile boolean running = false;
    /**
     * Only ever pre-incremented before use, so the first key handed out is 1.
     */
    private int sequence;
    private SipProvider session;

    public SubscriptionThread(SipProvider s) {
        session = s;
    }

    private final class SubscriptionEntry {
        /**
         * Set to 0 for entries built from current contacts or addSubscription, and 1 for contacts
         * dropped from the presence list. It is passed through to sendSubscribe.
         */
        int type;
        String body;

        public SubscriptionEntry(int type, String body) {
            this.type = type;
            this.body = body;
        }
    }

    /**
     * Removes the entry sent with this sequence number, which stops sendPending from resending it;
     * an unknown number changes nothing.
     */
    final void removeSubscription(int seq) {
        synchronized (pendingMessages) {
            pendingMessages.remove(seq);
            Log.i("jdoe", "jdoe: removing sub " + seq);
        }
    }

    /**
     * ++sequence yields the value after the increment. The interrupt cuts short the sleep in
     * sendPending, so the new entry goes out sooner.
     */
    final synchronized void addSubscription(String dialog) {
        synchronized (pendingMessages) {
            pendingMessages.put(++sequence,
                    new SubscriptionEntry(0, DialerUtils.formatNumberForCall(dialog, session.getUserName())));
        }
        if (running) {
            interrupt();
        }
    }

    @Override
    public final void run() {
        running = true;

        // Polls every 100 ms until the presence contacts have been loaded, or until stopped.
        while (DialerService.presenceContacts == null) {
            if (!running) {
                return;
            }
            try {
                synchronized (DialerService.contactsLock) {
                    DialerService.contactsLock.wait(100);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // With nothing subscribed yet, every presence contact is queued and recorded as
        // subscribed.
        if (DialerService.subscribedContacts == null || DialerService.subscribedContacts.size() == 0) {
            DialerService.subscribedContacts = new ArrayList<String>(DialerService.presenceContacts.keySet());
            synchronized (pendingMessages) {
                queueSubscriptionMessages(DialerService.presenceContacts.keySet());
                if (pendingMessages.size() == 0) {
                    // With no contacts to batch, a single "*" entry is queued instead.
                    pendingMessages.put(++sequence, new SubscriptionEntry(0, "*"));
                }
            }
        } else {
            syncSubscriptions();
        }

        sendPending();
    }

    /**
     * Queues a "*" entry, then type 0 batches for contacts new to the presence list and one type 1
     * entry per dropped contact. It updates subscribedContacts to match and deletes stored
     * subscriber rows for dropped contacts. Example: presence {A, B} and subscribed {B, C} queue
     * "*", a batch for A and a removal for C, leaving subscribed as B, A.
     */
    private void syncSubscriptions() {
        try {
            synchronized (pendingMessages) {
                pendingMessages.put(++sequence, new SubscriptionEntry(0, "*"));

                // new subscriptions
                ArrayList<String> added = new ArrayList<String>(DialerService.presenceContacts.keySet());
                ArrayList<String> removed = new ArrayList<String>(DialerService.subscribedContacts);

                added.removeAll(DialerService.subscribedContacts);
                queueSubscriptionMessages(new HashSet<String>(added));
                DialerService.subscribedContacts.addAll(added);

                // removed subscriptions
                removed.removeAll(DialerService.presenceContacts.keySet());
                DialerService.subscribedContacts.removeAll(removed);

                for (int i = 0; i < removed.size(); i++) {
                    String dialog = DialerUtils.formatNumberForCall(removed.get(i), session.getUserName());
                    pendingMessages.put(++sequence, new SubscriptionEntry(1, dialog));

                    // remove from subscription
                    if (DataHelper.getInstance(session.getDialerService()).hasSubscriberContaining(dialog)) {
                        DataHelper.getInstance(session.getDialerService()).deleteSubscriber(dialog);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Packs contacts into entries, flushing the current body when adding the next chunk would
     * reach 375 characters. Example: with 350 characters pending and a 30-character chunk, 380 is
     * not under 375, so the 350 go out as one entry and the chunk starts the next. A chunk of 375
     * or more on an empty buffer queues an empty body first, which sendPending skips.
     */
    private void queueSubscriptionMessages(Set<String> dialogs) {
        StringBuilder req = new StringBuilder();
        for (String d : dialogs) {
            StringBuilder dialogList = formatDialogList(
                    DialerUtils.formatNumberForCall(d, session.getUserName()), DialerService.presenceContacts.get(d));
            if (req.length() + dialogList.length() < 375) {
                req.append(dialogList).append(";");
            } else {
                pendingMessages.put(++sequence, new SubscriptionEntry(0, req.toString()));
                req.setLength(0);
                req.append(dialogList).append(";");
            }
        }
        if (req.length() != 0) {
            pendingMessages.put(++sequence, new SubscriptionEntry(0, req.toString()));
        }
    }

    /**
     * Builds one chunk of quoted dialogs joined by commas, followed by the list id in angle
     * brackets, e.g. "a","b"<L>. A null list throws inside the try, so an empty builder comes
     * back.
     */
    private static StringBuilder formatDialogList(String listId, List<String> dialogs) {
        StringBuilder data = new StringBuilder();

        try {
            for (String dialog : dialogs) {
                if (data.length() != 0) {
                    data.append(",");
                }
                data.append("\"").append(dialog).append("\"");
            }
            data.append("<").append(listId).append(">");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Works on a copy of the queue, so sending does not hold its lock. With an empty queue, presence
     * contacts added or removed since are queued first (syncSubscriptions), then
     * subscribedContacts is reset to the presence contacts and saved. Cycles every 3000 ms, plus
     * 1000 ms while not registered, though it still sends then.
     */
    private void sendPending() {
        while (running) {
            try {
                if (!SipProvider.registered)
                    Thread.sleep(1000);
                SortedMap<Integer, SubscriptionEntry> currentPending = new TreeMap<Integer, SubscriptionEntry>(pendingMessages);
                if (currentPending.size() == 0) {
                    // The set comparison ignores order and duplicates in subscribedContacts.
                    if (!DialerService.presenceContacts.keySet().equals(new HashSet<String>(DialerService.subscribedContacts))) {
                        syncSubscriptions();
                        currentPending = new TreeMap<Integer, SubscriptionEntry>(pendingMessages);
                    }
                    DialerService.subscribedContacts.clear();
                    DialerService.subscribedContacts.addAll(DialerService.presenceContacts.keySet());
                    session.saveLastContact();
                }

                // Entries are not removed here, so each one is sent again every cycle until
                // removeSubscription drops it.
                for (Map.Entry<Integer, SubscriptionEntry> i : currentPending.entrySet()) {
                    if (!running) break;
                    int id = i.getKey();
                    SubscriptionEntry entry = i.getValue();
                    if (entry.body.length() != 0) {
                        session.sendSubscribe(entry.body, entry.type, id);
                        Log.i("jdoe", "jdoe testing sending subscription" + entry.body + " and type " + entry.type);
                        Thread.sleep(30);
                        Log.i("jdoe", "jdoe: sending sub " + id);
                    }
                }

                Thread.sleep(3000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing unless run has begun. The interrupt ends a contact wait or sleep, and join
     * blocks until run returns.
     */
    public final void stopSubscriptions() {
        if (running) {
            running = false;
            interrupt();
            try {
                join();
                Log.d("PBXDialer", getName() + " exited successully.");
            } catch (InterruptedException e) {
                Log.e("jdoe", e.getMessage());
            }
        }
    }

}
