/*
 * Runnable that, when run, broadcasts a startcall request for the stored number through
 * OutgoingCallDialogue.broadcast, so the call start can be deferred.
 */
package com.elvalio.itelmobiledialer.dialogues;

final class StartCallRunnable implements Runnable {
    
    final OutgoingCallDialogue dialogue;

    final String number;

    StartCallRunnable(final OutgoingCallDialogue dialogue, final String number) {
        this.dialogue = dialogue;
        this.number = number;
    }

    @Override
    public final void run() {
        OutgoingCallDialogue.broadcast(this.dialogue, "startcall", this.number);
    }
}
