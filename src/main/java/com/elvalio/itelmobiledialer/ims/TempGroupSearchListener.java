package com.elvalio.itelmobiledialer.ims;

import android.text.TextUtils;

import androidx.appcompat.widget.SearchView;
import androidx.loader.a.a;

final class TempGroupSearchListener implements SearchView.c {
    final CreateTempGroupActivity activity;

    TempGroupSearchListener(CreateTempGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean a(final String s) {
        // Null and empty input both become "", so the contact query never receives null.
        activity.searchQuery = TextUtils.isEmpty(s) ? "" : s;
        a.a(activity).b(0, activity);
        return true;
    }
}
