/*
 * Leaves the dialer screen through the GUI's exitActivity when the attached dialog is cancelled.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class GuiCancelListener implements DialogInterface.OnCancelListener {
  final ITelMobileDialerGUI gui;

  GuiCancelListener(ITelMobileDialerGUI origin) {
    gui = origin;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    gui.exitActivity();
  }
}
