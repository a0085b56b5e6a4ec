/*
 * Timer task that finishes the CallFinishedDialogLowBalance when it fires; it runs on the Timer's
 * own thread, and any exception is printed and dropped.
 */
package com.elvalio.itelmobiledialer.dialogues;

import java.util.TimerTask;

final class FinishTimerTask extends TimerTask {
    
    final CallFinishedDialogLowBalance balance;

    FinishTimerTask(final CallFinishedDialogLowBalance balance) {
        this.balance = balance;
    }

    @Override
    public final void run() {
        try {
            this.balance.finish();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
