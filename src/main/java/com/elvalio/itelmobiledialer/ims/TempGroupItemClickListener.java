package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class TempGroupItemClickListener implements View.OnClickListener {
    final CreateTempGroupActivity.SelectedAdapter.SelectedViewHolder parent;
    final CreateTempGroupActivity.SelectedAdapter holder;

    TempGroupItemClickListener(CreateTempGroupActivity.SelectedAdapter.SelectedViewHolder parent, CreateTempGroupActivity.SelectedAdapter holder) {
        this.parent = parent;
        this.holder = holder;
    }

    @Override
    public final void onClick(final View view) {
        // Selects the number of the tapped entry through its owner.
        parent.owner.select(parent.getNumber());
    }
}
