/*
 * Stops the particle emitter on the main thread once FireTimerTask has counted 3000 ms.
 */
package com.elvalio.itelmobiledialer.ims.cleaner.burn;

final class EmitStopRunnable implements Runnable {
    final FireTimerTask task;
    EmitStopRunnable(FireTimerTask task) {
        this.task = task;
    }

    @Override public final void run() {
        task.emitter.stopEmitting();
    }
}
