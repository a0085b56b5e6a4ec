/*
 * Accepts the operator code typed into the dialog, stores it as op_code and restarts the root
 * activity's SIP provider.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;
import android.widget.EditText;

final class OpCodeSubmitListener implements View.OnClickListener {
    final RootActivity activity;
    final EditText text;

    OpCodeSubmitListener(RootActivity rootActivity, EditText editText) {
        this.activity = rootActivity;
        this.text = editText;
    }

    @Override
    public final void onClick(View view) {
        // Empty input is ignored and the dialog stays open.
        if (this.text.getText().toString().length() > 0) {
            this.activity.operatorCodeDialog.dismiss();
            String opCode = this.text.getText().toString();
            // commit writes synchronously, so the new code is on disk before restartSipProvider is
            // called.
            this.activity.preferences.edit().putString("op_code", opCode).commit();
            this.activity.restartSipProvider();
        }
    }
}
