/*
 * Focuses the directory search box and asks the input method service to show the soft keyboard for
 * it when the view is clicked.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class SearchFocusListener implements View.OnClickListener {

    final DirectorySearchActivity activity;

    SearchFocusListener(DirectorySearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.searchText.requestFocus();
        // Focus is requested first so the keyboard opens for the search box.
        InputMethodManager imgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.showSoftInput(activity.searchText, 0);
    }
}
