/*
 * Closes BlockedContactActivity from a click by first hiding the on-screen keyboard and then
 * finishing the activity.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class BlockedContactCloseListener implements View.OnClickListener {

    final BlockedContactActivity activity;

    BlockedContactCloseListener(BlockedContactActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        // The clicked view's window token names the window whose keyboard is hidden, and flag 0
        // asks for no special hide behavior.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        activity.finish();
    }

}
