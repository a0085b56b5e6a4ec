/*
 * Runnable that only calls the player activity's updateProgress, so a progress refresh can be
 * scheduled as a task.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.supportiveActivities;

final class AudioProgressRunnable implements Runnable {
    final AudioVisualizationPlayerActivity activity;

    AudioProgressRunnable(AudioVisualizationPlayerActivity activity){
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.updateProgress();
    }
}
