/*
 * Runnable that makes the quaternary visualizer emit from the centre visualizer view with argument
 * 100, doing nothing while that visualizer field is null.
 */
package com.elvalio.itelmobiledialer.dialogues;

import com.elvalio.pbxdialer.R;

final class QuaternaryVisualizerRunnable implements Runnable {
    
    final AudioPlayActivity activity;

    QuaternaryVisualizerRunnable(final AudioPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.quaternaryVisualizer != null) {
            this.activity.quaternaryVisualizer.emit(this.activity.findViewById(R.id.visualizerViewCenter), 100);
        }
    }
}
