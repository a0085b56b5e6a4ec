/*
 * Click handler on the search row that opens DirectorySearchActivity with the activity's current
 * search text in QUERY_TEXT_EXTRA, so the directory search starts from what was typed.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.view.View;

final class AllContactDirectoryListener implements View.OnClickListener {
    final AllContactActivty.ContactListAdapter.SearchViewHolder holder;
    final AllContactActivty.ContactListAdapter adapter;

    AllContactDirectoryListener(AllContactActivty.ContactListAdapter.SearchViewHolder searchViewHolder, AllContactActivty.ContactListAdapter contactListAdapter) {
        this.holder = searchViewHolder;
        this.adapter = contactListAdapter;
    }

    @Override
    public final void onClick(View v) {
        // The activity is reached through the holder's adapter, not through the adapter field.
        Intent intent = new Intent(this.holder.adapter.activity, DirectorySearchActivity.class);
        intent.putExtra(DirectorySearchActivity.QUERY_TEXT_EXTRA, this.holder.adapter.activity.searchQuery);
        this.holder.adapter.activity.startActivity(intent);
    }
}
