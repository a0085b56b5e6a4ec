/*
 * Dialog button handler that passes the activity's selectedNumbers to sendSMSSelected and finishes
 * the activity only after that call returns.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class InviteSmsSelectedSendListener implements DialogInterface.OnClickListener {
    
  final InviteFriendsActivity  activity;
  
  InviteSmsSelectedSendListener(InviteFriendsActivity a) {
    activity = a;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.sendSMSSelected(activity.selectedNumbers);
    activity.finish();
  }

}
