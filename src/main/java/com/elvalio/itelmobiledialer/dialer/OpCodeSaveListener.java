/*
 * Saves the entered op code to preferences under "op_code" and then refreshes the root screen.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.widget.EditText;

final class OpCodeSaveListener implements DialogInterface.OnClickListener {
  final ITelMobileDialerGUI gui;
  final EditText text;
  OpCodeSaveListener(ITelMobileDialerGUI origin, EditText opCode) {
    gui = origin;
    text = opCode;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    String opCode = text.getText().toString();
    // commit() writes synchronously, so the value is stored before the refresh that follows runs.
    gui.preferences.edit().putString("op_code", opCode).commit();
    gui.refreshRoot();
  }
}
