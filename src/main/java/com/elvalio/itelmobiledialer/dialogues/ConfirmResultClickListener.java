/*
 * Confirm-button handler that maps the dialogue's Action argument to a Return Action extra on the
 * shared resultIntent, with some actions adding a value. The dialogue's enabled flag gates the
 * ending: when true the intent is returned with RESULT_OK and the dialogue finishes, and when
 * false nothing happens and the dialogue stays open. Only the operator-code and contact-pick
 * branches change enabled; every other branch relies on the value it already holds.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.app.Activity;
import android.view.View;

final class ConfirmResultClickListener implements View.OnClickListener {
    
    final ConfirmDialogue dialogue;

    ConfirmResultClickListener(final ConfirmDialogue dialogue) {
        this.dialogue = dialogue;
    }

    public final void onClick(final View view) {
        // Each simple branch echoes the Action name, except ConnectToNetworkAlert, which answers
        // ConnectToNetworkAlert_Connect.
        if (this.dialogue.arguments.get("Action").equals("Exit")) {
            this.dialogue.resultIntent.putExtra("Return Action", "Exit");
        } else if (this.dialogue.arguments.get("Action").equals("CredentialAlert")) {
            this.dialogue.resultIntent.putExtra("Return Action", "CredentialAlert");
        } else if (this.dialogue.arguments.get("Action").equals("ConnectToNetworkAlert")) {
            this.dialogue.resultIntent.putExtra("Return Action", "ConnectToNetworkAlert_Connect");
        } else if (this.dialogue.arguments.get("Action").equals("OperatorCodeAlert")) {
            // An empty operator code clears enabled so the dialogue stays open; a non-empty one is
            // returned under Operator Code, so input 12 gives Return Action OperatorCodeAlert and
            // Operator Code 12.
            if (this.dialogue.operatorCodeInput.getText().toString().length() > 0) {
                this.dialogue.resultIntent.putExtra("Return Action", "OperatorCodeAlert");
                this.dialogue.resultIntent.putExtra("Operator Code", this.dialogue.operatorCodeInput.getText().toString());
                if (!this.dialogue.enabled) {
                    this.dialogue.enabled = true;
                }
            } else {
                this.dialogue.enabled = false;
            }
        } else if (this.dialogue.arguments.get("Action").equals("SignUpPinAlert")) {
            this.dialogue.resultIntent.putExtra("Return Action", "SignUpPinAlert");
        } else if (this.dialogue.arguments.get("Action").equals("SignUpConfirmAlert")) {
            this.dialogue.resultIntent.putExtra("Return Action", "SignUpConfirmAlert");
        } else if (this.dialogue.arguments.get("Action").equals("ConfirmBuyAjuraNumberDID")) {
            this.dialogue.resultIntent.putExtra("Return Action", "ConfirmBuyAjuraNumberDID");
        } else if ((this.dialogue.arguments.get("Action").equals("PickFromMultipleContactsForText")) || (this.dialogue.arguments.get("Action").equals("PickFromMultipleContactsForInvite")) || (this.dialogue.arguments.get("Action").equals("PickFromMultipleContactsForCall")) || (this.dialogue.arguments.get("Action").equals("PickFromMultipleContactsForAjuraNumber")) || (this.dialogue.arguments.get("Action").equals("PickFromMultipleContactsForMultipleLineNumbers"))) {
            // Takes the first checked entry and copies the phone number at the same index into
            // title, so checkedStates and phoneList must line up; with states [false, true, true]
            // the number at index 1 is picked.
            int i = 0;
            while (i < this.dialogue.checkedStates.size()) {
                if ((Boolean) this.dialogue.checkedStates.get(i)) {
                    this.dialogue.title = ((String) this.dialogue.phoneList.get(i));
                    break;
                }
                i++;
            }
            // If no entry is checked, title keeps its earlier value, so the gate then depends on
            // what title already held.
            if (this.dialogue.title.length() == 0) {
                this.dialogue.enabled = false;
            } else {
                this.dialogue.enabled = true;
                if (this.dialogue.arguments.get("Action").equals("PickFromMultipleContactsForText")) {
                    this.dialogue.resultIntent.putExtra("Return Action", "PickFromMultipleContactsForText");
                } else if (this.dialogue.arguments.get("Action").equals("PickFromMultipleContactsForInvite")) {
                    this.dialogue.resultIntent.putExtra("Return Action", "PickFromMultipleContactsForInvite");
                } else if (this.dialogue.arguments.get("Action").equals("PickFromMultipleContactsForCall")) {
                    this.dialogue.resultIntent.putExtra("Return Action", "PickFromMultipleContactsForCall");
                } else if (this.dialogue.arguments.get("Action").equals("PickFromMultipleContactsForAjuraNumber")) {
                    this.dialogue.resultIntent.putExtra("Return Action", "PickFromMultipleContactsForAjuraNumber");
                } else if (this.dialogue.arguments.get("Action").equals("PickFromMultipleContactsForMultipleLineNumbers")) {
                    this.dialogue.resultIntent.putExtra("Return Action", "PickFromMultipleContactsForMultipleLineNumbers");
                }
                // The picked number goes with every contact-pick Return Action, which repeats the
                // Action name.
                this.dialogue.resultIntent.putExtra("NumberPicked", this.dialogue.title);
            }
        }
        if (this.dialogue.enabled) {
            this.dialogue.setResult(Activity.RESULT_OK, this.dialogue.resultIntent);
            this.dialogue.finish();
        }
    }
}
