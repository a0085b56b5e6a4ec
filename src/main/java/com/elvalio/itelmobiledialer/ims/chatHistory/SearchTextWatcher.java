/*
 * Forwards each edit of the search box, trimmed, to the activity's currentFragment when that
 * fragment implements TextInsertListener. The before and after hooks do nothing.
 */
package com.elvalio.itelmobiledialer.ims.chatHistory;

import android.text.Editable;
import android.text.TextWatcher;

import com.elvalio.itelmobiledialer.ims.chatWindow.interfaces.TextInsertListener;

final class SearchTextWatcher implements TextWatcher {
    final MessageHistoriesHolderActivity activity;

    SearchTextWatcher(MessageHistoriesHolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The instanceof test is already false for null. For example, typing "  ann " sends "ann".
        if (activity.currentFragment != null &&
                activity.currentFragment instanceof TextInsertListener) {
            ((TextInsertListener) activity.currentFragment).insertText(s.toString().trim());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
