/*
 * Delayed task posted by OutgoingCallReceiver that opens OutgoingCallDialogue for the number taken
 * from the outgoing-call broadcast.
 */
package com.elvalio.itelmobiledialer.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elvalio.itelmobiledialer.dialogues.OutgoingCallDialogue;

final class OutgoingCallLauncher implements Runnable {
   final OutgoingCallReceiver receiver;
   final Intent intent;
   final Context context;
   OutgoingCallLauncher(OutgoingCallReceiver receiver, Intent intent, Context context) {
      this.receiver = receiver;
      this.intent = intent;
      this.context = context;
   }

   @Override
   public final void run() {
      // Reads the standard Intent.EXTRA_PHONE_NUMBER extra and passes it on under "phonenumber";
      // it is null if the broadcast lacked it.
      String phoneNo = this.intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
      Intent oc = new Intent(this.context.getApplicationContext(), OutgoingCallDialogue.class);
      oc.putExtra("phonenumber", phoneNo);
      // Needed to start an activity from a non-activity context.
      oc.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      this.context.startActivity(oc);
      Log.v("Outgoing-onReceive", "onReceive else");
   }
}
