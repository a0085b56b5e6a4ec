/*
 * Runnable that makes the quinary visualizer emit from the centre visualizer view with argument
 * 100, doing nothing while that visualizer field is null.
 */
package com.elvalio.itelmobiledialer.dialogues;

import com.elvalio.pbxdialer.R;

final class QuinaryVisualizerRunnable implements Runnable {
    
    final AudioPlayActivity activity;

    QuinaryVisualizerRunnable(final AudioPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.quinaryVisualizer != null) {
            this.activity.quinaryVisualizer.emit(this.activity.findViewById(R.id.visualizerViewCenter), 100);
        }
    }
}
