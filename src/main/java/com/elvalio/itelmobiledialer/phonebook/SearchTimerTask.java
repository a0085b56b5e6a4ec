/*
 * Runs a directory contact search for the activity's current query when the timer fires, on the
 * timer's thread.
 */
package com.elvalio.itelmobiledialer.phonebook;

import java.util.TimerTask;

final class SearchTimerTask extends TimerTask {

    final DirectorySearchActivity activity;

    SearchTimerTask(DirectorySearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DirectorySearchActivity.requestContactSearch(activity, activity.currentQuery);
    }
}
