/*
 * Closes the advanced search screen by finishing its activity whenever the attached view is
 * clicked.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

final class AdvanceSearchBackListener implements View.OnClickListener {

    final AdvanceSearchActivity activity;

    AdvanceSearchBackListener(AdvanceSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
