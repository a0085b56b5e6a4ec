/*
 * Radio-button listener that records which row of the number list is selected in the dialogue's
 * checkedStates list.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.view.View;
import android.widget.CompoundButton;

final class RadioCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    
    final ConfirmDialogue.NumberListAdapter adapter;

    final int index;

    RadioCheckedChangeListener(final ConfirmDialogue.NumberListAdapter adapter, final int index) {
        this.adapter = adapter;
        this.index = index;
    }

    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ConfirmDialogue.ViewHolder holder = (ConfirmDialogue.ViewHolder) ((View) buttonView.getParent()).getTag();
        // A new check marks this index true and every other index false, then redraws the list so
        // the other buttons show unchecked; [true, false, false] with index 2 becomes [false,
        // false, true].
        if ((isChecked) && (!this.adapter.dialogue.title.equals(holder.number))) {
            this.adapter.dialogue.checkedStates.set(this.index, Boolean.TRUE);
            for (int i = 0; i < this.adapter.dialogue.checkedStates.size(); i++) {
                if (i != this.index) {
                    this.adapter.dialogue.checkedStates.set(i, Boolean.FALSE);
                }
            }
            this.adapter.notifyDataSetChanged();
        } else {
            // Unchecking, or checking the row whose number equals title, records false for this
            // index only.
            this.adapter.dialogue.checkedStates.set(this.index, Boolean.FALSE);
        }
    }
}
