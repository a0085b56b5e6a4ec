/*
 * Opens DirectorySearchActivity from the directory search row of the contacts list, passing the
 * fragment's current search text as the query extra.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.view.View;

final class DirectorySearchClickListener implements View.OnClickListener {

    final ContactsFragment.ContactsAdapter.DirectorySearchViewHolder holder;
    final ContactsFragment.ContactsAdapter adapter;

    DirectorySearchClickListener(ContactsFragment.ContactsAdapter.DirectorySearchViewHolder holder, ContactsFragment.ContactsAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }


    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(holder.adapter.getFragment().getContext(), DirectorySearchActivity.class);

        // searchText is read when the tap happens, so the activity gets whatever text the fragment
        // holds at that moment.
        intent.putExtra(DirectorySearchActivity.QUERY_TEXT_EXTRA, holder.adapter.getFragment().searchText);
        holder.adapter.getFragment().startActivity(intent);
    }
}
