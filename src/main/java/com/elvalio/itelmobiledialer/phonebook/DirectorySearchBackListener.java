/*
 * Closes the directory search screen by finishing its activity whenever the view this listener is
 * attached to is clicked.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

final class DirectorySearchBackListener implements View.OnClickListener {

    final DirectorySearchActivity activity;

    DirectorySearchBackListener(DirectorySearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
