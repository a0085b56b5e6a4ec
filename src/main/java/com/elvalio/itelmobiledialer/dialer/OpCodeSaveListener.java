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
    gui.opCode = text.getText().toString();
    // commit() writes synchronously, so the op code is stored before refreshRoot runs.
    gui.prefs.edit().putString("op_code", gui.opCode).commit();
    gui.refreshRoot();
  }
}
