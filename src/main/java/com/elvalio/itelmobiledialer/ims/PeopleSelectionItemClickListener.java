/*
 * A tap handler for a people selection row that either returns that row's number to the caller or
 * toggles the row's checkbox for multiple selection.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class PeopleSelectionItemClickListener implements View.OnClickListener {

    final IMSPeopleSelectionActivity.PeopleSelectionItem item;
    final IMSPeopleSelectionActivity.PeopleSelectionAdapter owner;

    PeopleSelectionItemClickListener(IMSPeopleSelectionActivity.PeopleSelectionAdapter owner, IMSPeopleSelectionActivity.PeopleSelectionItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        // In single-pick mode the number goes back under "selectednumber" with RESULT_OK, and the
        // activity closes at once.
        if (owner.activity.returnSelectedNumber) {
            Intent result = new Intent();
            result.putExtra("selectednumber", item.number);
            owner.activity.setResult(Activity.RESULT_OK, result);
            owner.activity.finish();
        } else {
            // Otherwise the tap only flips the checkbox, and the chosen set is read from the
            // checkboxes elsewhere.
            item.checkBox.toggle();
        }
    }
}
