/*
 * Cancel-field click handler that sends a tap to CreateGroupActivity.onBackPressed, which also
 * empties the adapter's selected-number map.
 */
package com.elvalio.itelmobiledialer.ims.group;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final CreateGroupActivity activity;

    CancelClickListener(CreateGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onBackPressed();
    }
}
