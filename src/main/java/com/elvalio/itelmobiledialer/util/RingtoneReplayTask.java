/*
 * Keeps the ringtone going for CallRingtonePlayer. Each run starts the ringtone again if it has
 * stopped and reposts itself one second later. The loop stops once stopRinging removes the
 * callbacks or sets ringtone to null.
 */
package com.elvalio.itelmobiledialer.util;

final class RingtoneReplayTask implements Runnable {
    final CallRingtonePlayer owner;

    RingtoneReplayTask(CallRingtonePlayer owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.ringtone != null) {
            try {
                if (!owner.ringtone.isPlaying()) {
                    owner.ringtone.play();
                }
                // The task reposts itself only while a ringtone exists; an exception from play
                // also stops the loop.
                owner.handler.postDelayed(
                        owner.replayTask,
                        1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
