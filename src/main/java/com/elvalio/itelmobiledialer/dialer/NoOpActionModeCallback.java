/*
 * Blocks contextual action modes such as the text-selection toolbar on the view it is set on.
 * Returning false from onCreateActionMode cancels the mode, so no copy or paste menu appears.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

final class NoOpActionModeCallback implements ActionMode.Callback {
  final ITelMobileDialerGUIActivity activity;
  NoOpActionModeCallback(ITelMobileDialerGUIActivity origin) {
    activity = origin;
  }

  @Override
  public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    return false;
  }

  @Override
  public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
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
