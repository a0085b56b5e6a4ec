/*
 * Receives broadcast search results for the directory search screen, copies them into the shared
 * static contact list, then refreshes the activity's adapter.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

final class SearchResultReceiver extends BroadcastReceiver {

    final DirectorySearchActivity activity;

    SearchResultReceiver(DirectorySearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey("update_search_result")) {
                // Results are applied only while a query is active and only when non-empty, so an
                // empty result keeps the previous list on screen.
                if (!TextUtils.isEmpty(activity.currentQuery)) {
                    SearchContactUtil searchContactUtil = extras.getParcelable("update_search_result");
                    if (searchContactUtil != null) {
                        if (searchContactUtil.results.size() > 0) {
                            DirectorySearchActivity.contacts.clear();
                            DirectorySearchActivity.contacts.addAll(searchContactUtil.results);
                        }
                    }
                }
            }

            // The adapter is refreshed for any broadcast that carries extras, even when the list
            // did not change.
            if (activity.adapter != null) {
                activity.adapter.notifyDataSetChanged();
            }
        }
    }
}
