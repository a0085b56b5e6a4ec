package com.elvalio.itelmobiledialer.ims.cleaner.burn;

import android.animation.Animator;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.plattysoft.leonids.ParticleSystem;
import com.plattysoft.leonids.modifiers.AlphaModifier;
import com.plattysoft.leonids.modifiers.ScaleModifier;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.ActivityTracker;
import com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders.ChatMessageViewHolder;
import com.elvalio.itelmobiledialer.ims.cleaner.callback.Callback;
import com.elvalio.itelmobiledialer.util.DebugLogger;
import com.elvalio.pbxdialer.R;

import java.util.Timer;
import java.util.TimerTask;

public final class FireEffect {
    static final DebugLogger log = new DebugLogger("Burner");

    /**
     * Starts the firing animation on a view holder, unless it was already started
     * @param holder ChatMessageViewHolder which the animation should run on
     * @param callback A class with callback code to be run after animation is done
     */
    public static void start(final ChatMessageViewHolder holder, final Callback callback) {
        // showSender doubles as the started flag; it is set before any animation, so repeat calls
        // do nothing.
        if(!holder.showSender) {
            // Timer tasks run on a background thread; this handler moves emitter work to the main
            // thread.
            final Handler handler = new Handler(Looper.getMainLooper());

            Animator.AnimatorListener mAnimatorListener = new FireAnimatorListener(callback);
            holder.showSender = true;
            holder.fireAnimationHolder.setVisibility(View.VISIBLE);
            holder.fireAnimationHolder.measure(0, 0);

            Activity scope = (Activity)ActivityTracker.getCurrentActivity();
            // Without a current Activity the holder stays visible and flagged, but no particles or
            // timer start.
            if(scope!=null) {
                final ParticleSystem emitter = new ParticleSystem(scope, 48, R.drawable.fire_2, 3000)
                        .setSpeedModuleAndAngleRange(0f, 0.1f, 180, 360)
                        .setRotationSpeed(144)
                        .setAcceleration(0.00005f, 270)
                        .addModifier(new AlphaModifier(255, 0, 200, 1000))
                        .addModifier(new ScaleModifier(1f, 2f, 0, 1000));
                // Posted so it runs after layout, when the holder's width is known.
                holder.fireAnimationHolder.post(new FireStartRunnable(holder, emitter, mAnimatorListener));
                final Timer timer = new Timer();
                // First run at 100ms, then every 300ms; the task stops itself at its tenth run.
                timer.scheduleAtFixedRate(new FireTimerTask(handler, emitter, holder), 100, 300);
                // Ends the timer thread once the tenth run (at 2800ms) has been executed.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                    }
                }, 100 + 10 * 300);
            }
        }
    }
}
