/*
 * Closes the sticker rejection screen when a broadcast says the call is over. Either flag extra
 * finishes it at once. Otherwise a status array finishes it only when its second entry equals the
 * localized call-end text.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.pbxdialer.R;

final class CallEndReceiver extends BroadcastReceiver {
  final CallRejectWithStickerActivity activity;

  CallEndReceiver(CallRejectWithStickerActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    if (intent.hasExtra("call_finish")) {
      activity.finish();
    } else if (intent.hasExtra("stop_dialogue")) {
      activity.finish();
    } else {
        String[] display_status_callid = intent.getStringArrayExtra("display_status_callid");
        if(null != display_status_callid) {
           if(display_status_callid[1].equals(activity.getString(R.string.call_end))){
               activity.finish();
           }
        }
    }
  }
}
