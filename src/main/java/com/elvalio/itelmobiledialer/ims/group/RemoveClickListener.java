/*
 * Handler for a chip's cross icon. The cross's parent is the chip layout whose id is the value
 * stored in selectedNumbers, so that id is passed to removeSelectedView.
 */
package com.elvalio.itelmobiledialer.ims.group;

import android.view.View;

final class RemoveClickListener implements View.OnClickListener {
    final ContactSelectAdapter adapter;

    RemoveClickListener(ContactSelectAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        int id = ((View) view.getParent()).getId();
        adapter.removeSelectedView(id);
    }
}
