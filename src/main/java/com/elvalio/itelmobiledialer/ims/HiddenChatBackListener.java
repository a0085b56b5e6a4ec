/*
 * A tap handler that sends the hidden chat settings screen through its normal back handling.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class HiddenChatBackListener implements View.OnClickListener {

    final HiddenChatSettingsActivity activity;

    HiddenChatBackListener(HiddenChatSettingsActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(View view) {
        // Calling onBackPressed instead of finish keeps any back-press override in the activity
        // involved.
        activity.onBackPressed();
    }
}
