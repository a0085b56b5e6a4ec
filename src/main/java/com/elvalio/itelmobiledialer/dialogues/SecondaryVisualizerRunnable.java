/*
 * Runnable that makes the secondary visualizer emit from the centre visualizer view with argument
 * 100, doing nothing while that visualizer field is null.
 */
package com.elvalio.itelmobiledialer.dialogues;

import com.elvalio.pbxdialer.R;

final class SecondaryVisualizerRunnable implements Runnable {
    
    final AudioPlayActivity activity;

    SecondaryVisualizerRunnable(final AudioPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.secondaryVisualizer != null) {
            this.activity.secondaryVisualizer.emit(this.activity.findViewById(R.id.visualizerViewCenter), 100);
        }
    }
}
