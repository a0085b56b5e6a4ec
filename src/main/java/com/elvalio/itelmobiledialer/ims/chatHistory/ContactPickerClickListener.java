/*
 * Click handler that opens SingleChatContactPickerActivity from its
 * MessageHistoriesHolderActivity, passing the extras multiple_selection false and callID.
 */
package com.elvalio.itelmobiledialer.ims.chatHistory;

import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.ims.SingleChatContactPickerActivity;

final class ContactPickerClickListener implements View.OnClickListener {
    final MessageHistoriesHolderActivity activity;

    /**
     * The stored activity is both the Intent's context and the starter of the picker.
     */
    ContactPickerClickListener(MessageHistoriesHolderActivity activity) {

        this.activity = activity;
    }

    @Override public final void onClick(View v) {

        Intent intent = new Intent(this.activity, SingleChatContactPickerActivity.class);
        intent.putExtra("multiple_selection", false);
        intent.putExtra("callID", "");
        activity.startActivity(intent);
    }
}
