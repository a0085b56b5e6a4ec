/*
 * Supplies an action-mode callback for the call-forwarding number screen that turns down every
 * step: creation and preparation return false, clicks are reported as unhandled, and destroy does
 * nothing.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

final class CallForwardingActionModeCallback implements ActionMode.Callback {
    final CallForwardingSetNumberActivity activity;

    CallForwardingActionModeCallback(CallForwardingSetNumberActivity call_forwarding_set_number_activity) {
        activity = call_forwarding_set_number_activity;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem menuitem) {
        return false;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning false makes the framework abort the action mode, so no contextual bar ever
        // appears.
        return false;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }
}
