/*
 * Runs SIP registration on its own thread in cycles of about 3 seconds. Each cycle honours a
 * pause, checks that this is still the newest instance and spaces sends 3000 ms apart. When
 * credentials are stored, it then sends REGISTER (plus a presence publish if IM is on) or a
 * keep-alive ping. Callers steer it through the volatile running and paused flags, waking it with
 * notify on its own monitor or with interrupt, and stopRegistration then joins. Constructing
 * another instance makes older ones exit at their next cycle.
 */
package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public final class RegistrationThread extends Thread {

    /**
     * Expiry passed to every sendRegister call. It is shared by all instances and set back to 60
     * whenever run starts, so a value set earlier is replaced.
     */
    public static int expires;
    /**
     * Counts the instances ever constructed. run compares it with threadId, so only the most
     * recently constructed thread keeps registering.
     */
    private static int threadCount;
    private volatile boolean running = false;
    private volatile boolean started = false;
    private volatile boolean paused = true;
    private int delay = 0;
    private long lastSendTime = 0;
    private SharedPreferences prefs = null;
    /**
     * Incremented once per cycle by the newest instance, also when nothing is sent.
     */
    private int sleepCount = 0;
    private int threadId = 0;
    private SipProvider session;

    public RegistrationThread(final SipProvider s, final String display) {
        // The name is also the log tag. For example, the third instance for display "x" is named
        // SIPRegistration_x_3.
        super("SIPRegistration_" + display + "_" + ++threadCount);
        this.threadId = threadCount;
        session = s;
        this.prefs = s.getDialerService().getSharedPreferences("PBXDialer", Context.MODE_PRIVATE);
        Log.d(getName(), "new SIPRegistration()");
    }

    @Override
    public final void run() {
        Log.d(getName(), "run()");
        started = true;
        running = true;
        paused = false;
        expires = 60;
        // repeat until stopped
        while (running) {
            try {
                if (delay > 0) {// wait the delay, if any
                    Thread.sleep(delay);
                    delay = 0;
                }

                // A paused thread waits on its own monitor until resumeRegistration,
                // unpauseRegistration or stopRegistration notifies it. An interrupt during the
                // wait is logged and the cycle carries on.
                if (paused) {
                    Log.d(getName(), "pausing registration");
                    synchronized (this) {
                        try {
                            if (paused) wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // send registration; an older thread exits once a newer one has been created
                if (running && ((threadId >= threadCount))) {
                    // counts 3 second cycles, a periodic REGISTER goes out on every 9th one
                    sleepCount++;

                    // Keeps the 3000 ms spacing. An interrupt that cuts the sleep at the end of a
                    // cycle lands in the catch, and the next pass waits here for the remainder,
                    // e.g. 1200 ms more if it was cut after 1800 ms.
                    while ((System.currentTimeMillis() - lastSendTime) < 3000) {
                        long sleeptime = (3000) - (System.currentTimeMillis() - lastSendTime);
                        if (SipProvider.debugLogging)
                            Log.w(getName(), "rescheduling registration send sleeptime " + sleeptime);
                        Thread.sleep(sleeptime);
                    }

                    // Without both credentials stored, nothing is sent, but the timing below still
                    // runs, so sending starts within a cycle once they are saved.
                    if (prefs.getString("username", "").length() > 0
                            && prefs.getString("password", "").length() > 0) {

                        if (SipProvider.debugLogging)
                            Log.d(getName(), "registration sending sleeptime " + 3000
                                    + " and IM Available: " + SipProvider.getStunInfo().IM);
                        // REGISTER goes out when the periodic refresh is due, when the session has
                        // retries pending, when not registered, or when IM is on and the second
                        // registration is not in place. Otherwise a registered client with
                        // enableSocialBypass set to 1 sends only a keep-alive ping.
                        if ((sleepCount >= 9 && SipProvider.registered) || session.retryCount > 0 || !SipProvider.registered || (SipProvider.getStunInfo().IM && !SipProvider.registered2)) {
                            if (SipProvider.debugLogging)
                                Log.d(getName(),
                                        "sleepCount==" + sleepCount + " && "
                                                + " SIPProvider.registrationFlag: "
                                                + SipProvider.registered
                                                + " && sipProvider.registrationUnrepliedCount: "
                                                + session.retryCount);                            // send REGISTER
                            session.sendRegister(expires);
                            if (SipProvider.getStunInfo().IM) {
                                session.publishStatus(prefs.getString("presence_status", ""),
                                        session.getDialerService().getStatusMessage());
                            }
                            session.getDialerService().onRegistrationSent();
                            // Reset only when the refresh was due; a send forced early by retries
                            // or a lost registration leaves the count running.
                            if (sleepCount >= 9) sleepCount = 0;
                        } else if (SipProvider.registered && SipProvider.getStunInfo().enableSocialBypass == 1) {
                            session.sendKeepAlivePing();
                            if (SipProvider.debugLogging)
                                Log.d(
                                        getName(),
                                        "SIPProvider.registrationFlag && SIPProvider.getStunInfo().enableSocialBypass==1");
                        }
                    }
                    // Stamped even when nothing was sent, so each cycle is spaced from the
                    // previous cycle, not from the last REGISTER.
                    lastSendTime = System.currentTimeMillis();
                    Thread.sleep((3000));
                    continue;
                } else {
                    Log.e(getName(), getName() + " running: " + running + " (currentTreadCount < threadCount) : " + (threadId < threadCount) + "\t\n\rExiting Dialer");
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.e(getName(), "Out of while");
    }

    /**
     * Sets the registration expires value globally. It takes effect on the
     * next REGISTER sent to the registrar.
     *
     * @param expires The expires to set.
     */
    public static void setExpires(final int expires) {
        RegistrationThread.expires = expires;
    }

    /**
     * Does nothing unless run has begun. Clearing paused and notifying frees a thread parked in
     * wait, the interrupt cuts any sleep, and join blocks the caller until run returns.
     */
    public final void stopRegistration() {
        Log.w(getName(), "stopRegistration()");
        if (running) {
            running = false;
            paused = false;
            synchronized (this) {
                notify();
            }

            interrupt();
            try {
                join();
                Log.d(getName(), getName() + " exited successully.");
                Log.i("SIPProvider", getName() + " exited successully.");
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.e(getName(), getName() + " error ocured during exit");
            }
        }
    }

    /**
     * Interrupts a running thread so it leaves its current sleep or wait early; the 3000 ms
     * spacing between cycles still holds.
     */
    public final void delayStartRegistration() {
        Log.w(getName(), "delayStartRegistration(int i)");
        delay = 0;
        if (!running) {
            return;
        }
        interrupt();
    }

    public final void pauseRegistration() {
        Log.v(getName(), "Pausing registration");
        paused = true;
    }

    public final void resumeRegistration() {
        Log.v(getName(), "Resuming registration");
        paused = false;
        synchronized (this) {
            notify();
        }
    }

    public final void unpauseRegistration() {
        Log.v(getName(), "unPausing registration");
        paused = false;
        synchronized (this) {
            notify();
        }
    }

    public final boolean isPaused() {
        return paused;
    }

    public final boolean isActive() {
        // True only while the thread is alive, not stopped and not paused, whereas isStarted stays
        // true after a stop.
        return isAlive() && running && ! paused;
    }

    public final boolean isStarted() {
        return started;
    }
}
