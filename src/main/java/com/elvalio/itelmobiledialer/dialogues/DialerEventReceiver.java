package com.elvalio.itelmobiledialer.dialogues;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens to the dialer service's broadcasts while the incoming-call prompt is shown and closes
 * the prompt once the call has ended ("call_finish") or the service withdraws its dialogues
 * ("stop_dialogue").
 */
final class DialerEventReceiver extends BroadcastReceiver {
    final IncomingCallDialogue dialogue;

    DialerEventReceiver(IncomingCallDialogue dialogue) {
        this.dialogue = dialogue;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("call_finish") || intent.hasExtra("stop_dialogue")) {
            this.dialogue.finish();
        }
    }
}
