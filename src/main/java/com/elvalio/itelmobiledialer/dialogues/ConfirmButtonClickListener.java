/*
 * Click handler that returns a Return Action extra for the network and sign-up alerts, then
 * finishes the dialogue in every case.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class ConfirmButtonClickListener implements View.OnClickListener {
    
    final ConfirmDialogue dialogue;

    ConfirmButtonClickListener(final ConfirmDialogue dialogue) {
        this.dialogue = dialogue;
    }

    public final void onClick(final View view) {
        Intent intent;
        // Reads the Action argument for each comparison: ConnectToNetworkAlert answers
        // ConnectToNetworkAlert_WorkOffline, and both sign-up alerts answer ResetNumberView, each
        // with RESULT_OK and a new intent.
        if (this.dialogue.arguments.get("Action").equals("ConnectToNetworkAlert")) {
            intent = new Intent();
            intent.putExtra("Return Action", "ConnectToNetworkAlert_WorkOffline");
            this.dialogue.setResult(Activity.RESULT_OK, intent);
        } else if ((this.dialogue.arguments.get("Action").equals("SignUpPinAlert")) || (this.dialogue.arguments.get("Action").equals("SignUpConfirmAlert"))) {
            intent = new Intent();
            intent.putExtra("Return Action", "ResetNumberView");
            this.dialogue.setResult(Activity.RESULT_OK, intent);
        }
        // For other actions no result is set, so the caller gets the default canceled result.
        this.dialogue.finish();
    }
}
