/*
 * Moves the particle emitter to the fire source's current position, run on the main thread for
 * each early tick of FireTimerTask.
 */
package com.elvalio.itelmobiledialer.ims.cleaner.burn;

final class EmitPointRunnable implements Runnable {
    final FireTimerTask task;
    EmitPointRunnable(FireTimerTask task) {
        this.task = task;
    }
    @Override
    public final void run() {
        task.emitter.updateEmitPoint(task.holder.fireSource);
    }
}
