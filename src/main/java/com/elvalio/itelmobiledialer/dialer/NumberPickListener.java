/*
 * Fills the GUI's number from a choice-dialog pick, using the dialog index to select from
 * operatorChoices and keeping digits only.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class NumberPickListener implements DialogInterface.OnClickListener {
  final ITelMobileDialerGUI gui;

  NumberPickListener(ITelMobileDialerGUI origin) {
    gui = origin;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    gui.setNumber("");
    String pickedNumber = (String) gui.operatorChoices.get(which);
    // Removes all non-digits, so "0 800-12" becomes "080012" before it is set.
    pickedNumber = pickedNumber.replaceAll("\\D", "");
    gui.setNumber(pickedNumber);
  }
}
