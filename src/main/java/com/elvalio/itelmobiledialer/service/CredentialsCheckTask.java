/*
 * Runnable that asks DataHelper to update the pending file log and then delete all failed files,
 * but only once a username and a password are both stored in the service preferences.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.database.DataHelper;

final class CredentialsCheckTask implements Runnable {
    final DialerService service;

    CredentialsCheckTask(DialerService dialerService) {
        super();
        service = dialerService;
    }

    @Override
    public final void run() {
        // A missing entry reads as the default "", so its length is 0 and the run ends.
        if (service.preferences.getString("username", "").length() <= 0
                || service.preferences.getString("password", "").length() <= 0) {
            return;
        }
        DataHelper.getInstance(service).updatePendingFileLog();
        DataHelper.getInstance(service).deleteAllFailedFiles();
    }
}
