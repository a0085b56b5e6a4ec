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
      // The number from the original outgoing-call broadcast; it may be null.
      String phoneNo = this.intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
      Intent oc = new Intent(this.context.getApplicationContext(), OutgoingCallDialogue.class);
      oc.putExtra("phonenumber", phoneNo);
      // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK (0x10000000), needed to start an activity from
      // a non-activity context.
      oc.setFlags(268435456);
      this.context.startActivity(oc);
      Log.v("Outgoing-onReceive", "onReceive else");
   }
}
