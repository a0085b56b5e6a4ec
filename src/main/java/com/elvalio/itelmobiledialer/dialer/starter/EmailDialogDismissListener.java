/*
 * View click handler that closes the Dialog passed in at construction, so it can sit on a button
 * inside a custom dialog layout; activity state is untouched.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.app.Dialog;
import android.view.View;

final class EmailDialogDismissListener implements View.OnClickListener
{
    final SignupActivityWithSMS activity;
    final Dialog dialog;
    
    EmailDialogDismissListener(SignupActivityWithSMS activity, Dialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(View view)
    {
        dialog.dismiss();
    }
}
