/*
 * Action mode callback for the dialer that does nothing. onCreateActionMode returns false, so
 * Android cancels the contextual mode at once and no action bar is shown over the dialer.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

final class DialerActionModeCallback implements ActionMode.Callback {
  final ITelMobileDialerGUI activity;

  DialerActionModeCallback(ITelMobileDialerGUI activity) {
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
