/*
 * Counts 300 ms ticks on the Timer thread and hands all emitter work to the main thread through
 * the handler.
 */
package com.elvalio.itelmobiledialer.ims.cleaner.burn;

import android.os.Handler;

import com.plattysoft.leonids.ParticleSystem;
import com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders.ChatMessageViewHolder;

import java.util.TimerTask;

final class FireTimerTask extends TimerTask {
    int elapsed = 0;
    final Handler handler;
    final ParticleSystem emitter;
    final ChatMessageViewHolder holder;
    FireTimerTask(Handler handler, ParticleSystem emitter, ChatMessageViewHolder holder) {
        this.handler = handler;
        this.emitter = emitter;
        this.holder = holder;
    }

    @Override
    public final void run() {
        // elapsed counts ticks, not real time. Runs 1 to 9 (300 to 2700) post position updates,
        // and run 10 reaches 3000, posts the stop and cancels only this task.
        elapsed = elapsed + 300;
        if (elapsed >= 3000) {
            handler.post(new EmitStopRunnable(this));
            cancel();
        } else {
            handler.post(new EmitPointRunnable(this));
        }
    }
}
