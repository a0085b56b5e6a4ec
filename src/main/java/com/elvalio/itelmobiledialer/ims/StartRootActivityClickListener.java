/*
 * Handles a tap on a chat head. Unless a SIP call is in progress, it opens the root activity on
 * that chat and marks the chat's messages seen. It then always broadcasts a tab notification and
 * stops the chat head's service. A group id selects the group chat extras; otherwise the contact
 * number is sent.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.signalling.SipProvider;

final class StartRootActivityClickListener implements View.OnClickListener {
    final ChatHeadView chatHead;

    StartRootActivityClickListener(ChatHeadView chatHead) {
        this.chatHead = chatHead;
    }

    @Override
    public final void onClick(final View view) {
        // During a call no activity starts and nothing is marked seen, but the broadcast and the
        // service stop below still run.
        if (!SipProvider.callInProgress) {
            Intent intent = new Intent(chatHead.context, RootActivity.class);

            // NEW_TASK lets startActivity work from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

            // A null or empty group id means a one-to-one chat.
            if (chatHead.groupId == null || chatHead.groupId.equals("")) {
                intent.putExtra("number", chatHead.contactNumber);
            } else {
                intent.putExtra("groupid", chatHead.groupId);
                intent.putExtra("selectednumbers",
                        DataHelper.getInstance(chatHead.context).getGroupNumbers(chatHead.groupId));
            }

            intent.putExtra("e2e", chatHead.chatType);
            chatHead.context.startActivity(intent);

            // Seen-marking runs after the start request and uses the same group test as above.
            if (chatHead.groupId == null || chatHead.groupId.equals("")) {
                DataHelper.getInstance(chatHead.context).markMessagesSeen(chatHead.contactNumber, chatHead.chatType);
            } else {
                DataHelper.getInstance(chatHead.context).markGroupMessagesSeen(chatHead.groupId);
            }
        }

        ChatHeadView.sendSplashBroadcast(chatHead, "show_tab_notification", "");
        chatHead.service.stopSelf();
    }
}
