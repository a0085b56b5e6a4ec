/*
 * Returns a value to the activity's caller once the result dialog is cancelled, whatever route the
 * cancel came from. The value is fixed when showResultDialog builds the dialog, so selections made
 * after that do not change what is returned.
 */
package com.elvalio.itelmobiledialer.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class CancelResultListener implements DialogInterface.OnCancelListener
    {
        final AdvanceSearchActivityProfile activity;
        final String selectedValue;

        CancelResultListener(AdvanceSearchActivityProfile activity, String selectedValue)
        {
            this.activity = activity;
            this.selectedValue = selectedValue;
        }

        @Override
        public final void onCancel(DialogInterface dialog)
        {
            Intent intent = new Intent();
            intent.putExtra("KEY_VALUE", selectedValue);
            // The selected value goes back under "KEY_VALUE", and the activity
            // finishes however the dialog was cancelled.
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
