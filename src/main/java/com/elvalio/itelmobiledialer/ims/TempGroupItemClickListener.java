/*
 * On click, removes the tapped selected contact by asking the adapter to drop the item at the
 * holder's current adapter position; RecyclerView reports -1 (NO_POSITION) for a holder that has
 * no current position.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class TempGroupItemClickListener implements View.OnClickListener {
    final CreateTempGroupActivity.SelectedContactsAdapter.SelectedViewHolder parent;
    final CreateTempGroupActivity.SelectedContactsAdapter holder;

    TempGroupItemClickListener(CreateTempGroupActivity.SelectedContactsAdapter.SelectedViewHolder parent, CreateTempGroupActivity.SelectedContactsAdapter holder) {
        this.parent = parent;
        this.holder = holder;
    }

    @Override
    public final void onClick(final View view) {
        // Drops the tapped entry from the selection through its adapter.
        holder.removeItem(parent.getAdapterPosition());
    }
}
