/*
 * Handler for an SMS chip's cross icon. It passes the id of the cross's parent chip layout to
 * CreateGroupAdapter.removeSelectedById.
 */
package com.elvalio.itelmobiledialer.ims.group;

import android.view.View;

final class SmsRemoveClickListener implements View.OnClickListener {
    final CreateGroupAdapter adapter;

    SmsRemoveClickListener(CreateGroupAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        int id = ((View) view.getParent()).getId();
        adapter.removeSelectedById(id);
    }
}
