/*
 * Leaves the dialer screen through the GUI's exitActivity when a dialog button wired to this
 * listener is pressed.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class GuiOkListener implements DialogInterface.OnClickListener {
  final ITelMobileDialerGUI gui;

  GuiOkListener(ITelMobileDialerGUI origin) {
    gui = origin;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    gui.exitActivity();
  }
}
