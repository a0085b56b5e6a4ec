/*
 * Click handler that logs the press and finishes the AdvanceSearchActivity it holds, closing that
 * screen.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.util.Log;
import android.view.View;

final class BackButtonClickListener implements View.OnClickListener {
    final AdvanceSearchActivity activity;

    BackButtonClickListener(AdvanceSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Log.d("AdvancedSearch", "finish() called from backBuutton.");
        activity.finish();
    }
}
