/*
 * Reacts to the language spinner. A new choice other than position 0 is saved as
 * LANGUAGE_ISO_POSITION, and a dialog then offers to restart now through
 * LanguageRestartClickListener or to restart later.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;
import android.widget.AdapterView;

import com.elvalio.pbxdialer.R;

final class SettingsLanguageSelectedListener implements AdapterView.OnItemSelectedListener {
    final SettingsActivity activity;

    SettingsLanguageSelectedListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Choosing the position that is already stored does nothing: with 2 stored, choosing 2
        // writes nothing and shows no dialog.
        if (activity.prefs.getInt("LANGUAGE_ISO_POSITION", 0) != position) {
            // Position 0 is never written; choosing it keeps the position already stored.
            if (position != 0) {
                activity.prefs.edit().putInt("LANGUAGE_ISO_POSITION", position).apply();
                try {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                    builder.setMessage(activity.getString(R.string.restart_required_to_change_language));
                    builder.setPositiveButton(R.string.restart_now, new LanguageRestartClickListener(this));
                    builder.setNegativeButton(R.string.restart_later, null);
                    builder.create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
