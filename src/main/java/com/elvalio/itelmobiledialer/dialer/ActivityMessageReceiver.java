/*
 * Receives local broadcasts for the dialer activity and turns each one into a single screen
 * update, chosen by which known extra key the intent carries. Keys are tested in a fixed order and
 * only the first match acts, so an intent with several keys triggers one update.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

final class ActivityMessageReceiver extends BroadcastReceiver {
  final ITelMobileDialerGUIActivity activity;
  ActivityMessageReceiver(ITelMobileDialerGUIActivity origin) {
    activity = origin;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    Bundle extras = intent.getExtras();
    // Intents with no extras carry no message, so they are dropped before any key lookup.
    if(extras == null) {
      return;
    }

    // A reset request wins over every other key in the same intent because it is tested first.
    if(extras.containsKey("com.elvalio.itelmobiledialer.message.reset_text")) {
      activity.resetDisplay();
    } else if(extras.containsKey("com.elvalio.itelmobiledialer.message.update_balance")) {

      // The balance goes into a static field rather than onto a view, so it is shared by every
      // instance and outlives this receiver.
      ITelMobileDialerGUIActivity.balanceText = extras.getString("com.elvalio.itelmobiledialer.message.update_balance");
      Log.d("iTelMobileDialerGUI", "called updateBalanceTitle: " + ITelMobileDialerGUIActivity.balanceText);
      Log.d("iTelMobileDialerGUI", "called update blance: " + extras.getString("com.elvalio.itelmobiledialer.message.update_balance"));
    } else if(extras.containsKey("com.elvalio.itelmobiledialer.message.update_number")) {
      activity.setNumber(extras.getString("com.elvalio.itelmobiledialer.message.update_number"));
    } else if(extras.containsKey("com.elvalio.itelmobiledialer.message.update_info")) {
      activity.setRegistrationStatus(extras.getString("com.elvalio.itelmobiledialer.message.update_info"));
    } else if(extras.containsKey("com.elvalio.itelmobiledialer.message.update_operator_name")) {
      activity.setOperator(extras.getString("com.elvalio.itelmobiledialer.message.update_operator_name"));
    } else if(extras.containsKey("com.elvalio.itelmobiledialer.message.update_operator_website")) {
      activity.showWebsite();
    } else if(extras.containsKey("com.elvalio.itelmobiledialer.message.update_number")) {
      activity.setNumber("");
    } else if(extras.containsKey("com.elvalio.itelmobiledialer.message.update_display_status")) {
      activity.setStatus(extras.getString("com.elvalio.itelmobiledialer.message.update_display_status"));
    } else if(extras.containsKey("com.elvalio.itelmobiledialer.message.update_registration_image")) {
      extras.getBoolean("com.elvalio.itelmobiledialer.message.update_registration_image");
    } else if(extras.containsKey("com.elvalio.itelmobiledialer.message.enable_call_button")) {
      activity.setCallEnabled(extras.getBoolean("com.elvalio.itelmobiledialer.message.enable_call_button"));
    } else if(extras.containsKey("rate_duration")) {
      activity.showRate(extras.getString("rate_duration"));
    } else if(extras.containsKey("startcall")) {
      // A "startcall" extra dials the given number at once; a null value is passed to dial
      // unchanged.
      String number = extras.getString("startcall");
      activity.dial(number);
    }
  }
}
