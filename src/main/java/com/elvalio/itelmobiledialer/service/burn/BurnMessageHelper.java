package com.elvalio.itelmobiledialer.service.burn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.database.BurnEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class BurnMessageHelper {

    /**
     * Monitor the burn thread waits on while no entries exist; the timer receiver notifies it.
     */
    static final Object lock = new Object();
    /**
     * Sleep between passes of the burn thread, in milliseconds; 0 while the map is empty.
     */
    static volatile int burnThreadDelay = 0;
    /**
     * Set just before the burn thread waits and cleared by the receiver before it notifies, so
     * notify is sent only to a waiting thread.
     */
    static volatile boolean waiting;
    /**
     * Keyed by callerId. Stays null until LoadBurnEntriesTask runs, so addEntry and the thread
     * need loadEntries first.
     */
    static ConcurrentHashMap<String, BurnEntry> burnEntries;
    Context context;
    SharedPreferences prefs;
    Thread burnThread;
    volatile boolean running = true;
    ArrayList<PendingBurn> normalExpired;
    ArrayList<PendingBurn> chatExpired;
    public static ConcurrentHashMap<String, BurnEntry> pendingMessages;

    public BurnMessageHelper(Context context) {
        Log.v("BurnMessageHelper", "BurnMessageHelper........");
        this.context = context;
        this.prefs = context.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE);
    }

    public final void loadEntries() {
        new LoadBurnEntriesTask(this).execute();
    }

    public BroadcastReceiver timerReceiver = new BurnTimerReceiver(this);

    public final void registerTimerReceiver() {
        LocalBroadcastManager.getInstance(context).registerReceiver(timerReceiver, new IntentFilter("BURN_TIMER_CHANGE_ACTION"));
    }

    public final void unregisterTimerReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(timerReceiver);
        // The burn loop stops after its current pass and sleep; a thread waiting for entries is
        // woken to end.
        this.running = false;
        synchronized (lock) {
            waiting = false;
            lock.notifyAll();
        }
    }

    Runnable burnRunnable = new BurnThread(this);

    /**
     * An entry with the same callerId replaces the old one; the delay is recomputed only when the
     * timer broadcast arrives.
     */
    public static void addEntry(BurnEntry entry) {
        Log.v("BurnThread", "addBurnTimerEntry: " + entry.burnTime + " number: " + entry.number);
        burnEntries.put(entry.callerId, entry);
    }

    // The thread delay is the greatest common divisor of all burn times.
    static void calculateBurnThreadDelay() {
        burnThreadDelay = 0;
        Set<Map.Entry<String, BurnEntry>> set = burnEntries.entrySet();
        Iterator<Map.Entry<String, BurnEntry>> iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, BurnEntry> entry = iterator.next();
            int gcd = entry.getValue().burnTime;
            // Euclid's algorithm folded over all burn times: 6000 then 4000 give 6000, then 2000. A
            // burn time of 0 leaves the result unchanged.
            while (burnThreadDelay != 0 && gcd != 0) {
                int previous = burnThreadDelay;
                burnThreadDelay = gcd;
                gcd = previous % gcd;
            }
            burnThreadDelay += gcd;
        }
        Log.v("BurnThread", "calculateBurnThreadDelay: " + burnThreadDelay);
    }

    /**
     * A ConcurrentHashMap iterator tolerates removal while looping; every entry's number must be
     * non-null.
     */
    public static void removeEntriesByNumber(String number) {
        Set<Map.Entry<String, BurnEntry>> set = burnEntries.entrySet();
        for (Map.Entry<String, BurnEntry> entry : set) {
            if (entry.getValue().number.equals(number)) {
                burnEntries.remove(entry.getKey());
            }
        }
    }

    static final class PendingBurn {
        String callerId;
        long time;
        short messageType;
        String text;

        public PendingBurn(String callerId, short mt, String text) {
            this.callerId = callerId;
            // time always starts at 0 here.
            this.time = 0;
            this.messageType = mt;
            this.text = text;
        }
    }

}
