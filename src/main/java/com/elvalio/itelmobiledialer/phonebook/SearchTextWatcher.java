/*
 * Feeds search box edits to the contact picker: each non-empty text is trimmed into the fragment's
 * searchText, and loader 120 is restarted to query again.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {

    final ContactPickerFragment fragment;

    SearchTextWatcher(ContactPickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text is ignored, so clearing the box keeps the last term and its results.
        if (!TextUtils.isEmpty(s)) {
            fragment.searchText = s.toString().trim();
            androidx.loader.app.LoaderManager.getInstance(fragment).restartLoader(120, null, fragment);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
