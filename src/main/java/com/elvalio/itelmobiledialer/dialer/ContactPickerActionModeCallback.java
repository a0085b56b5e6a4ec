/*
 * Action mode callback for the contact picker that does nothing. Because onCreateActionMode
 * returns false, Android aborts any contextual action mode before it starts, so no selection
 * action bar appears.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

final class ContactPickerActionModeCallback implements ActionMode.Callback {
  final CallProgressingContactPickerActivity activity;

  ContactPickerActionModeCallback(CallProgressingContactPickerActivity activity) {
    this.activity = activity;
  }

  @Override
  public final boolean onActionItemClicked(ActionMode arg0, MenuItem arg1) {
    return false;
  }

  @Override
  public final boolean onCreateActionMode(ActionMode arg0, Menu arg1) {
    return false;
  }

  @Override
  public final void onDestroyActionMode(ActionMode arg0) {}

  @Override
  public final boolean onPrepareActionMode(ActionMode arg0, Menu arg1) {
    return false;
  }
}
