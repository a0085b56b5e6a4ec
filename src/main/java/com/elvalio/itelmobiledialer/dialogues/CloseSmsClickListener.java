/*
 * Click handler that finishes the DialogSingleSMSActivity it was built with, closing it without
 * sending anything or setting a result.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.view.View;

final class CloseSmsClickListener implements View.OnClickListener {
    
    final DialogSingleSMSActivity activity;

    CloseSmsClickListener(final DialogSingleSMSActivity activity) {
        this.activity = activity;
    }

    public final void onClick(final View view) {
        this.activity.finish();
    }
}
