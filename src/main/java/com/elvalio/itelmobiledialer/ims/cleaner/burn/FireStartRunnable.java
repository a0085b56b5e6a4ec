/*
 * Starts the burn visuals once the holder's view has been laid out. It emits particles from the
 * fire source, slides the source across the holder's width over 3 s after a 0.5 s delay, and fades
 * in and stretches the controller over the same 3 s. The slide's listener receives the end of the
 * effect.
 */
package com.elvalio.itelmobiledialer.ims.cleaner.burn;

import android.animation.Animator;

import com.plattysoft.leonids.ParticleSystem;
import com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders.ChatMessageViewHolder;

final class FireStartRunnable implements Runnable {
    final ChatMessageViewHolder holder;
    final ParticleSystem emitter;
    final Animator.AnimatorListener listener;
    FireStartRunnable(ChatMessageViewHolder holder, ParticleSystem emitter, Animator.AnimatorListener listener) {
        this.holder = holder;
        this.emitter = emitter;
        this.listener = listener;
    }
    @Override
    public final void run() {
        holder.fireAnimationHolder.measure(0, 0);
        // The width is the laid-out width, so a 600 px holder moves the fire source 600 px to the
        // right.
        int mX = holder.fireAnimationHolder.getWidth();
        emitter.emit(holder.fireSource, 12);
        holder.fireSource.animate().translationXBy(mX).setStartDelay(500).setDuration(3000).setListener(listener).start();
        // A pivot of 0 makes scaleX grow from the left edge, in step with the source sliding
        // right.
        holder.fireSourceController.setPivotX(0);
        holder.fireSourceController.animate().alpha(1).scaleX(1).setDuration(3000).start();
    }
}
