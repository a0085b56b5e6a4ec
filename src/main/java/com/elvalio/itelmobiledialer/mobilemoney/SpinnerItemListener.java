/*
 * Forwards spinner selections to InputFragment with the chosen item's text, except that one
 * selection is swallowed while ignoreNextSelection is set.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.AdapterView;

final class SpinnerItemListener implements AdapterView.OnItemSelectedListener
{
    final InputFragment fragment;

    SpinnerItemListener(InputFragment inputFragment)
    {
        fragment = inputFragment;
    }

    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        if(!fragment.ignoreNextSelection) {
            InputFragment.onSpinnerItemSelected(fragment, (String) fragment.spinnerItems.get(position));
        }

        // Cleared after every selection, so the flag skips exactly one event.
        fragment.ignoreNextSelection = false;
    }

    public final void onNothingSelected(AdapterView<?> parent)
    {
    }
}
