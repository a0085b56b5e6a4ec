/*
 * Runnable that calls AudioPlayActivity.refreshPlayback on its activity, so the refresh can be
 * scheduled to run later.
 */
package com.elvalio.itelmobiledialer.dialogues;

final class DelayedUpdateRunnable implements Runnable {
    
    final AudioPlayActivity activity;

    DelayedUpdateRunnable(final AudioPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        AudioPlayActivity.refreshPlayback(this.activity);
    }
}
