/*
 * Finishes the search activity when its back button is clicked, logging the call first.
 */
package com.elvalio.itelmobiledialer.profile;

import android.util.Log;
import android.view.View;

final class BackButtonListener implements View.OnClickListener
    {
        final AdvanceSearchActivityProfile activity;

        BackButtonListener(AdvanceSearchActivityProfile activity)
        {
            this.activity = activity;
        }

        @Override
        public final void onClick(View v)
        {
            Log.d("AdvancedSearch", "finish() called from backBuutton.");
            activity.finish();
        }
    }
