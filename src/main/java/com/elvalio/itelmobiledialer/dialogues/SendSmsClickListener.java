/*
 * Click handler that sends the typed text as an SMS, mirrors it to the group as an
 * outgoinggroupmessage, then closes the dialogue.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.view.View;

final class SendSmsClickListener implements View.OnClickListener {
    
    final DialogSingleSMSActivity activity;

    SendSmsClickListener(final DialogSingleSMSActivity activity) {
        this.activity = activity;
    }

    public final void onClick(final View view) {
        final String text = this.activity.messageInput.getText().toString();
        // Empty input does nothing and leaves the dialogue open; for number 1234 and text hi, the
        // group payload is _SMS_INFO_{{1234}:::{hi}}.
        if (text.length() > 0) {
            DialogSingleSMSActivity.sendSmsMessage(this.activity, text);
            DialogSingleSMSActivity.sendGroupIntent(this.activity, "outgoinggroupmessage", this.activity.groupId,
                    "_SMS_INFO_{{" + this.activity.number + "}:::" + "{" + text + "}}"
                    , this.activity.encryptionType + "");
            this.activity.finish();
        }
    }
}
