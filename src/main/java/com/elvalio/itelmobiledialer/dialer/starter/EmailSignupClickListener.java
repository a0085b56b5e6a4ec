/*
 * View click handler that switches the owning EmailSignupActivity to its reset-password page by
 * calling showResetPasswordPage.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.view.View;

final class EmailSignupClickListener implements View.OnClickListener
{
    final EmailSignupActivity activity;
    
    EmailSignupClickListener(EmailSignupActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View view)
    {
        this.activity.showResetPasswordPage();
    }
}
