/*
 * Fills the number field from a choice-dialog pick, taking the chosen entry from the activity's
 * contactNumbers list and keeping only its digits.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class ActivityNumberPickListener implements DialogInterface.OnClickListener {
  final ITelMobileDialerGUIActivity activity;

  ActivityNumberPickListener(ITelMobileDialerGUIActivity origin) {
    activity = origin;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // The field is cleared before the new value is set.
    activity.setNumber("");
    String pickedNumber = (String) activity.contactNumbers.get(which);
    // Strips every non-digit, so "+1 (555) 010-2" becomes "15550102"; a leading plus is lost too.
    pickedNumber = pickedNumber.replaceAll("\\D", "");
    activity.setNumber(pickedNumber);
  }
}
