/*
 * Reruns the forward screen's contact search on every query change by storing the text in
 * searchText and restarting loader 1101 with the activity as callbacks; submitting does nothing
 * extra.
 */
package com.elvalio.itelmobiledialer.ims;

import android.text.TextUtils;

import androidx.appcompat.widget.SearchView;
import androidx.loader.app.LoaderManager;

final class ForwardSearchListener implements SearchView.OnQueryTextListener {
    final ForwardMessageActivity activity;

    ForwardSearchListener(ForwardMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onQueryTextSubmit(final String query) {
        return false;
    }

    @Override
    public final boolean onQueryTextChange(final String s) {
        // Null and empty queries both become "", so this path never stores null.
        if (TextUtils.isEmpty(s)) {
            activity.searchText = "";
        } else {
            activity.searchText = s;
        }

        LoaderManager.getInstance(activity).restartLoader(1101, null, activity);
        return true;
    }
}
