/*
 * Runnable that makes the tertiary visualizer emit from the centre visualizer view with argument
 * 100, doing nothing while that visualizer field is null.
 */
package com.elvalio.itelmobiledialer.dialogues;

import com.elvalio.pbxdialer.R;

final class TertiaryVisualizerRunnable implements Runnable {
    
    final AudioPlayActivity activity;

    TertiaryVisualizerRunnable(final AudioPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.tertiaryVisualizer != null) {
            this.activity.tertiaryVisualizer.emit(this.activity.findViewById(R.id.visualizerViewCenter), 100);
        }
    }
}
