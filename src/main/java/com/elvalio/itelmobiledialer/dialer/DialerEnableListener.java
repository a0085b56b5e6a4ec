/*
 * On the dialog button, raises DialerService.restartRequested and then restarts the root
 * activity's SIP provider, so the flag is already set when the restart runs.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

import com.elvalio.itelmobiledialer.service.DialerService;

final class DialerEnableListener implements DialogInterface.OnClickListener {
    final RootActivity activity;

    DialerEnableListener(RootActivity rootActivity) {
        this.activity = rootActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DialerService.restartRequested = true;
        this.activity.restartSipProvider();
    }
}
