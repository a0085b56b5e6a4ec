/*
 * Rings for an incoming call. startRinging saves the current audio mode, picks a ringing mode,
 * plays the default ringtone with optional looping vibration and turns the speaker on. It also
 * posts a RingtoneReplayTask that restarts the ringtone every second while it exists. stopRinging
 * undoes these steps, and the static ringing flag is shared by every instance.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;

import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;

public final class CallRingtonePlayer {
    /**
     * The pattern is no initial delay, then 1000 ms of vibration and 1000 ms of pause; vibrate is
     * called with repeat index 0, so it loops until vibrator.cancel().
     */
    private static final long[] VIBRATE_PATTERN = {0, 1000, 1000};
    /**
     * Static, so while any instance is ringing, startRinging on every instance returns at once,
     * and stopRinging on any instance clears the flag.
     */
    public static boolean ringing;
    private Context context;
    private AudioManager audioManager;
    private Vibrator vibrator;
    /**
     * Restored only by stopRinging(false); with true, the mode is switched to
     * MODE_IN_COMMUNICATION instead.
     */
    private int previousAudioMode;
    Handler handler = new Handler();
    Runnable replayTask = new RingtoneReplayTask(this);
    Ringtone ringtone;

    public CallRingtonePlayer(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Starts ringing the phone.
     */
    public final void startRinging() {
        if (ringing) {
            return;
        }
        ringing = true;

        try {
            previousAudioMode = audioManager.getMode();
            // When Bluetooth A2DP audio is on, the mode is set to MODE_NORMAL; otherwise it is set
            // to MODE_RINGTONE.
            if (audioManager.isBluetoothA2dpOn()) {
                Log.d("BluetoothTest", "isBluetoothA2dpOn: true : before ringing Setting audio mode to MODE_NORMAL ");
                audioManager.setMode(AudioManager.MODE_NORMAL);
            } else {
                audioManager.setMode(AudioManager.MODE_RINGTONE);
            }
            ringtone = RingtoneManager.getRingtone(
                    context,
                    RingtoneManager.getDefaultUri(1)
            );


            // The replay task runs at once and then reposts itself every second, so a ringtone
            // that ends on its own starts again.
            handler.post(replayTask);
            ringtone.play();

            // The phone vibrates only when the system's ringer vibrate setting allows it.
            if (audioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER)) {
                vibrator.vibrate(VIBRATE_PATTERN, 0);
            }
            audioManager.setSpeakerphoneOn(true);
            System.out.println("RingerMode: " + audioManager.getMode());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops ringing.
     */
    public final void stopRinging(boolean call_in_progress) {
        try {
            if (call_in_progress) {
                if (Build.VERSION.SDK_INT >= 11) {
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                }
            } else {
                audioManager.setMode(previousAudioMode);
            }

            ringing = false;
            // The speaker stays on when the call screen has it switched on.
            if (!CallFrameGUIActivity.speakerOn) {
                audioManager.setSpeakerphoneOn(false);
            }
            vibrator.cancel();
            if (ringtone != null) {
                ringtone.stop();
                ringtone = null;
            }
            // Removing the callbacks ends the replay loop; nulling ringtone above also ends it at
            // the task's next check.
            handler.removeCallbacks(replayTask);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
