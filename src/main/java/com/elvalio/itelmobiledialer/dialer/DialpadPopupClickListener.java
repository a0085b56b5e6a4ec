/*
 * Click handler for a popup over a search field, whose action is fixed when it is built by
 * selectAllMode.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

final class DialpadPopupClickListener implements View.OnClickListener {

    final ITelMobileDialerGUIActivity activity;
    final int selectAllMode;
    final EditText searchText;
    final PopupWindow popupWindow;

    DialpadPopupClickListener(ITelMobileDialerGUIActivity a, int whatToDo, EditText txtsearch, PopupWindow parent) {
        activity = a;
        selectAllMode = whatToDo;
        searchText = txtsearch;
        popupWindow = parent;
    }

    @Override
    public void onClick(View v) {
        // Any positive mode selects all the text and leaves the popup open; zero or a negative
        // value sets the activity's savedSelectionEnd to 0 and then closes the popup.
        if (selectAllMode > 0) {
            searchText.selectAll();
        } else {
            activity.savedSelectionEnd = 0;
            popupWindow.dismiss();
        }
    }

}
