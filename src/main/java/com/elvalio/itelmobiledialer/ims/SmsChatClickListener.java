/*
 * A tap handler in the group member picker that closes the picker and related screens and opens an
 * SMS chat with the tapped number.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.ims.chatWindow.ChatWindowActivity;

final class SmsChatClickListener implements View.OnClickListener {

    final String phoneNumber;
    final GroupMemberPickerActivity.ContactAdapter.ContactViewHolder owner;

    SmsChatClickListener(GroupMemberPickerActivity.ContactAdapter.ContactViewHolder owner, String number) {
        this.owner = owner;
        phoneNumber = number;
    }

    @Override
    public final void onClick(View view) {
        Intent finishIntent = new Intent();
        finishIntent.setAction("finish");
        // This is a global broadcast with action "finish", not a local one, so screens listening
        // for it close before the chat window opens.
        owner.adapter.activity.sendBroadcast(finishIntent);
        Intent chatIntent = new Intent(owner.adapter.activity, ChatWindowActivity.class);
        chatIntent.putExtra("number", phoneNumber.replaceAll("", ""));
        // IS_SMS_CHAT set to true tells ChatWindowActivity to open the conversation as SMS for
        // this number.
        chatIntent.putExtra("IS_SMS_CHAT", true);
        owner.adapter.activity.startActivity(chatIntent);
        // The picker finishes itself as well, in case it is not among the broadcast's receivers.
        owner.adapter.activity.finish();
    }
}
