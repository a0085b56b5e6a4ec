package com.elvalio.itelmobiledialer.ims;

import android.text.TextUtils;

import androidx.appcompat.widget.SearchView;
import androidx.loader.a.a;

final class ForwardSearchListener implements SearchView.c {
    final ForwardMessageActivity activity;

    ForwardSearchListener(ForwardMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean a(final String s) {
        // Null and empty input both become "", so the combined-log search never receives null.
        if (TextUtils.isEmpty(s)) {
            activity.searchText = "";
        } else {
            activity.searchText = s;
        }

        a.a(activity).b(1101, activity);
        return true;
    }
}
