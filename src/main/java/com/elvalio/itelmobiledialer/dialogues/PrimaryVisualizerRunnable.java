/*
 * Runnable that makes the primary visualizer emit from the centre visualizer view with argument
 * 100, doing nothing while that visualizer field is null.
 */
package com.elvalio.itelmobiledialer.dialogues;

import com.elvalio.pbxdialer.R;

final class PrimaryVisualizerRunnable implements Runnable {
    
    final AudioPlayActivity activity;

    PrimaryVisualizerRunnable(final AudioPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.primaryVisualizer != null) {
            this.activity.primaryVisualizer.emit(this.activity.findViewById(R.id.visualizerViewCenter), 100);
        }
    }
}
