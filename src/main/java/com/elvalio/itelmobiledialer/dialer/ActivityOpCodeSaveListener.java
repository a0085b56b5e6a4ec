package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.widget.EditText;

final class ActivityOpCodeSaveListener implements DialogInterface.OnClickListener {
  final ITelMobileDialerGUIActivity activity;
  final EditText text;

  ActivityOpCodeSaveListener(ITelMobileDialerGUIActivity origin, EditText opCode) {
    activity = origin;
    text = opCode;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // The op code is saved under "op_code". commit() writes before the
    // root refresh is signalled.
    String opCode = text.getText().toString();
    activity.preferences.edit().putString("op_code", opCode).commit();
    activity.notifyRootRefresh();
  }
}
