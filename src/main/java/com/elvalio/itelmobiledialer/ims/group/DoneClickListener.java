/*
 * Done-field handler for CreateGroupActivity that branches on how many numbers are selected in the
 * adapter's map. With none it shows a toast. With one it broadcasts a "finish" action, opens a
 * chat with that number, marks its messages seen and closes the screen. With more it starts
 * CreateGroupFinalizeActivity, passing the selection with the group extras. Both exits clear the
 * selection before finish.
 */
package com.elvalio.itelmobiledialer.ims.group;

import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.ims.chatWindow.ChatWindowLauncher;
import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.pbxdialer.R;

import java.util.ArrayList;
import java.util.Set;

final class DoneClickListener implements View.OnClickListener {
    final CreateGroupActivity activity;

    DoneClickListener(CreateGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {

        // The screen stays open here, and the selection is left as it is.
        if (activity.adapter.selectedNumbers.size() <= 0) {
            ToastUtil.show(ResourceHelper.getString(R.string.please_select_at_least_one_contact));
            return;
        } else if (activity.adapter.selectedNumbers.size() == 1) {
            Intent intent = new Intent();
            intent.setAction("finish");
            // Any receiver registered for the "finish" action gets this broadcast before the chat
            // opens.
            activity.sendBroadcast(intent);

            Set<String> keySet = activity.adapter.selectedNumbers.keySet();
            ArrayList<String> resultList = new ArrayList<String>(keySet);
            // With exactly one key, the HashMap's order does not matter, so the first list element
            // is the only number.
            String originator = resultList.get(0);

            ChatWindowLauncher.openChat(activity, originator, false, activity.isSmsChat, activity.secretChat);

            // The number's messages are marked seen with flag 0 as the chat opens.
            DataHelper.getInstance(activity).markMessagesSeen(resultList.get(0), 0);

            activity.adapter.selectedNumbers.clear();
            activity.finish();

        } else {
            Set<String> keySet = activity.adapter.selectedNumbers.keySet();
            ArrayList<String> resultList = new ArrayList<String>(keySet);

            Intent intent = new Intent(activity, CreateGroupFinalizeActivity.class);
            // These keys match the ones CreateGroupActivity reads, so the next screen sees the
            // same group context plus the new selection.
            intent.putExtra("SELECTED_LIST", resultList);
            intent.putExtra("PREVIOUS_LIST", activity.previousList);
            intent.putExtra("GROUP_NAME", activity.groupName);
            intent.putExtra("CREATE", activity.createFlag);
            intent.putExtra("GROUP_ID", activity.groupId);
            intent.putExtra("IS_GROUP_CHAT_CREATOR", activity.isGroupChatCreator);
            intent.putExtra("IS_SMS_CHAT", activity.isSmsChat);
            intent.putExtra("group_type", activity.groupType);
            intent.putExtra("SECRET_CHAT", activity.secretChat);
            intent.putExtra("is_encrypted", activity.encrypted);
            activity.startActivity(intent);
            // Zero arguments turn off the enter and exit animations for this switch.
            activity.overridePendingTransition(0, 0);
            // The map is cleared before finish, in the same way as on the back path.
            activity.adapter.selectedNumbers.clear();
            activity.finish();
        }
    }
}
