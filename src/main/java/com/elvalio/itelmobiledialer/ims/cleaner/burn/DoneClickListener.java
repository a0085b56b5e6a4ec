/*
 * Closes the dialog and saves the chosen burn time, in seconds, to the private "burn_pref"
 * preferences under seenKey.
 */
package com.elvalio.itelmobiledialer.ims.cleaner.burn;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.pbxdialer.R;

final class DoneClickListener implements View.OnClickListener {
    final Dialog dialog;
    final Context context;
    final String seenKey;

    DoneClickListener(Dialog dialog, Context context, String seenKey) {
        this.dialog = dialog;
        this.context = context;
        this.seenKey = seenKey;
    }

    @Override public final void onClick(View view) {
        dialog.dismiss();
        String[] values = ResourceHelper.getStringArray(R.array.burn_time_display_value);
        // The position is reduced with the same modulo as the label array, so both arrays must
        // have the same length. With 5 values, position 12 reads values[2]. A value that is not an
        // integer throws NumberFormatException.
        int second = Integer.parseInt(values[(BurnTimerDialog.selectedIndex % values.length)]);
        SharedPreferences burnPreference = context.getSharedPreferences("burn_pref", Context.MODE_PRIVATE);
        burnPreference.edit().putInt(seenKey, second).apply();
    }
}
