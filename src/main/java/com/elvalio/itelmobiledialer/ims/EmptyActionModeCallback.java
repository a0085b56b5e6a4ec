/*
 * Action mode callback that never lets an action mode start, so no contextual action bar appears
 * for the view it is attached to.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

final class EmptyActionModeCallback implements ActionMode.Callback {
    final SingleChatContactPickerActivity activity;

    EmptyActionModeCallback(SingleChatContactPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
        return false;
    }

    @Override
    public final boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
        // Returning false here tells Android to abort the action mode, so the other callbacks have
        // nothing to act on.
        return false;
    }

    @Override
    public final void onDestroyActionMode(final ActionMode mode) {

    }

    @Override
    public final boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
        return false;
    }
}
