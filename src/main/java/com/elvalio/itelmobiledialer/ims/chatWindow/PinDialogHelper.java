/*
 * Shows a modal dialog that asks for a four-character PIN to hide or unhide a chat. showPinDialog
 * resets enteredPin and wires an EnteredPinListener that updates it as the user types. It hands
 * the stored PIN plus the chat's number, group id and type to SetPinClickListener, which acts when
 * the set button is tapped. The dialog can only be closed by its set or cancel button.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.ims.TypeYourPinLayout;
import com.elvalio.pbxdialer.R;

public final class PinDialogHelper {

    /**
     * Shared with EnteredPinListener and SetPinClickListener. It is reset to empty on each
     * showPinDialog, so a PIN from an earlier dialog isn't reused.
     */
    String enteredPin = "";

    Context context;

    public PinDialogHelper(Context context) {
        this.context = context;
    }

    public final void showPinDialog(final String number, final String groupId, final int
            chatType) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_input_password_bubble);
        TextView description = (TextView) dialog.findViewById(R.id.tv_hidden_chat_body);
        description.setText(R.string.hide_pin_remember_alert);
        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_input_password_title);
        dialogTitle.setText(context.getString(R.string.hidden_chat_enter_pin));
        dialogTitle.setVisibility(View.VISIBLE);
        enteredPin = "";
        TypeYourPinLayout typeYourPinLayout = (TypeYourPinLayout) dialog.findViewById(R.id
                .type_your_pin_layout);
        typeYourPinLayout.setPinListener(new EnteredPinListener(this));

        SharedPreferences preferences = context.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE);
        // The stored PIN is read once when the dialog opens, so the set button compares against
        // that snapshot.
        final String storedPin = preferences.getString("pin_code_for_hide_chat", "");
        // An empty stored PIN means none has been set yet
        boolean pinNotSet = storedPin.isEmpty();
        final Button setPinButton = (Button) dialog.findViewById(R.id.set_pin_button);
        setPinButton.setOnClickListener(new SetPinClickListener(this, pinNotSet, groupId, number, chatType, storedPin, dialog));

        Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_button);
        cancelBtn.setOnClickListener(new CancelPinClickListener(this, dialog));

        // Back presses and outside taps don't close the dialog; only the two buttons call dismiss.
        dialog.setCancelable(false);
        dialog.show();
    }
}
