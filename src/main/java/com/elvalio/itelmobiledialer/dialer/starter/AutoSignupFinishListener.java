/*
 * Dialog button handler that closes the auto-signup screen, whatever button was pressed and
 * whichever dialog raised the click.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.content.DialogInterface;

final class AutoSignupFinishListener implements DialogInterface.OnClickListener {
    final AutoSignupActivity activity;

    AutoSignupFinishListener(AutoSignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
