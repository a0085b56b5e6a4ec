/*
 * Reruns the temp group contact query on each query change by saving the text in searchQuery and
 * restarting loader 0 with the activity as callbacks; submit returns false and does nothing else.
 */
package com.elvalio.itelmobiledialer.ims;

import android.text.TextUtils;

import androidx.appcompat.widget.SearchView;
import androidx.loader.app.LoaderManager;

final class TempGroupSearchListener implements SearchView.OnQueryTextListener {
    final CreateTempGroupActivity activity;

    TempGroupSearchListener(CreateTempGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onQueryTextSubmit(final String query) {
        return false;
    }

    @Override
    public final boolean onQueryTextChange(final String s) {
        // Null or empty input becomes "", so this path never passes null to the query.
        activity.searchQuery = TextUtils.isEmpty(s) ? "" : s;
        LoaderManager.getInstance(activity).restartLoader(0, null, activity);
        return true;
    }
}
