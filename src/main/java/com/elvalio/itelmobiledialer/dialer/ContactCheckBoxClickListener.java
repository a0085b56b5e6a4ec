/*
 * Keeps the contact list's checked state and the picker's savedNumber in step when a row's
 * checkbox is clicked. In selectable mode any number of ids can be checked, and savedNumber
 * follows the latest click. Otherwise at most one id stays selected, tracked by lastItemId, where
 * -1 means none.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;
import android.widget.CheckBox;

final class ContactCheckBoxClickListener implements View.OnClickListener {
  final CallProgressingContactPickerActivity.CallMemberAdapter.MemberViewHolder adapter;
  final long itemId;
  final String value;

  ContactCheckBoxClickListener(CallProgressingContactPickerActivity.CallMemberAdapter.MemberViewHolder adapter,
      long itemId, String value) {
    this.adapter = adapter;
    this.itemId = itemId;
    this.value = value;
  }

  @Override
  public final void onClick(View v) {
    if (adapter.memberAdapter.selectable) {
      if (((CheckBox) v).isChecked()) {
        adapter.memberAdapter.selectedIds.put(itemId, true);
        adapter.memberAdapter.activity.savedNumber = value;
      } else {
        adapter.memberAdapter.selectedIds.remove(itemId);
        adapter.memberAdapter.activity.savedNumber = null;
      }
    } else {
      // Single selection: toggle this item or replace the previously selected one
      if (adapter.memberAdapter.lastItemId == -1) {
        adapter.memberAdapter.lastItemId = itemId;
        adapter.memberAdapter.selectedIds.put(itemId, true);
        adapter.memberAdapter.activity.savedNumber = value;
      } else if (adapter.memberAdapter.lastItemId == itemId) {
        adapter.memberAdapter.lastItemId = -1;
        adapter.memberAdapter.selectedIds.remove(itemId);
        adapter.memberAdapter.activity.savedNumber = null;
      } else {
        // Example: with item 5 selected, clicking item 8 drops 5 from selectedIds, records 8 as
        // lastItemId and saves its number.
        adapter.memberAdapter.selectedIds.remove(adapter.memberAdapter.lastItemId);
        adapter.memberAdapter.lastItemId = itemId;
        adapter.memberAdapter.selectedIds.put(itemId, true);
        adapter.memberAdapter.activity.savedNumber = value;
      }

      // Only the single-selection branch redraws the list, because it may uncheck a row other than
      // the one clicked.
      adapter.memberAdapter.notifyDataSetChanged();
    }
  }
}
