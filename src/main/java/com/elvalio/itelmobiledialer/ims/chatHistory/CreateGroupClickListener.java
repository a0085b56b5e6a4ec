/*
 * Click handler that opens CreateGroupActivity from its MessageHistoriesHolderActivity with fixed
 * extras: group_type 1, is_encrypted 0 and IS_SMS_CHAT false.
 */
package com.elvalio.itelmobiledialer.ims.chatHistory;

import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.ims.group.CreateGroupActivity;

final class CreateGroupClickListener implements View.OnClickListener {
    final MessageHistoriesHolderActivity activity;

    CreateGroupClickListener(MessageHistoriesHolderActivity activity) {

        this.activity = activity;
    }

    @Override public final void onClick(View v) {

        // The extras never vary, so every click launches the group screen with identical input.
        Intent intent = new Intent(activity, CreateGroupActivity.class);
        intent.putExtra("group_type", 1);
        intent.putExtra("is_encrypted", 0);
        intent.putExtra("IS_SMS_CHAT", false);
        activity.startActivity(intent);
    }
}
