/*
 * Click handler that moves focus to the activity's search field and then asks the input method
 * manager to show the soft keyboard for that field, with no flags.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class AllContactFocusListener implements View.OnClickListener {
    final AllContactActivty activity;

    AllContactFocusListener(AllContactActivty allContactActivty) {
        this.activity = allContactActivty;
    }

    @Override
    public final void onClick(View v) {
        this.activity.searchText.requestFocus();
        ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.activity.searchText, 0);
    }
}
