/*
 * Receives local broadcasts for the dialer GUI and turns each into one display update or action,
 * chosen by the first known extra key present. The key order matches the activity's receiver, but
 * balance, registration-image and dial messages go to the GUI's own methods.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

final class GuiMessageReceiver extends BroadcastReceiver {
  final ITelMobileDialerGUI gui;
  GuiMessageReceiver(ITelMobileDialerGUI origin) {
    gui = origin;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    Bundle extras = intent.getExtras();
    // An intent without extras carries no message and is ignored.
    if(extras == null) {
      return;
    }

    // Only the first matching key acts, so a reset outranks every other key sent with it.
    if(extras.containsKey("com.elvalio.itelmobiledialer.message.reset_text")) {
      gui.refreshDisplay();
    } else if(extras.containsKey("com.elvalio.itelmobiledialer.message.update_balance")) {
      gui.updateBalanceTitle( extras.getString("com.elvalio.itelmobiledialer.message.update_balance"));
      Log.d("iTelMobileDialerGUI", "called update blance: " + extras.getString("com.elvalio.itelmobiledialer.message.update_balance"));
    } else if(extras.containsKey("com.elvalio.itelmobiledialer.message.update_number")) {
      gui.setNumber(extras.getString("com.elvalio.itelmobiledialer.message.update_number"));
    } else if(extras.containsKey("com.elvalio.itelmobiledialer.message.update_info")) {
      gui.setRegistrationText(extras.getString("com.elvalio.itelmobiledialer.message.update_info"));
    } else if(extras.containsKey("com.elvalio.itelmobiledialer.message.update_operator_name")) {
      gui.setOperatorText(extras.getString("com.elvalio.itelmobiledialer.message.update_operator_name"));
    } else if(extras.containsKey("com.elvalio.itelmobiledialer.message.update_operator_website")) {
      gui.showOperatorWebsite();
    } else if(extras.containsKey("com.elvalio.itelmobiledialer.message.update_number")) {
      gui.setNumber("");
    } else if(extras.containsKey("com.elvalio.itelmobiledialer.message.update_display_status")) {
      gui.setStatusText(extras.getString("com.elvalio.itelmobiledialer.message.update_display_status"));
    } else if(extras.containsKey("com.elvalio.itelmobiledialer.message.update_registration_image")) {
      // The registration-image flag is read as a boolean that turns root calling on or off.
      gui.setRootCallEnabled(extras.getBoolean("com.elvalio.itelmobiledialer.message.update_registration_image"));
    } else if(extras.containsKey("com.elvalio.itelmobiledialer.message.enable_call_button")) {
      gui.setCallEnabled(extras.getBoolean("com.elvalio.itelmobiledialer.message.enable_call_button"));
    } else if(extras.containsKey("rate_duration")) {
      gui.updateRateDisplay(extras.getString("rate_duration"));
    } else if(extras.containsKey("startcall")) {
      String number = extras.getString("startcall");
      // A dial request passes mode 1 together with the number to dialNumber.
      gui.dialNumber(number, 1);
    }
  }
}
