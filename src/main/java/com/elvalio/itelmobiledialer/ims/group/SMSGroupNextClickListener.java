/*
 * Handles the next action in the SMS contact picker according to how many contacts are in the
 * adapter's selectedIds. With none it shows a message, with one it opens a direct chat, and with
 * two or more it goes on to the group finalize screen with the picker's group state in extras. The
 * one-contact and many-contact paths both clear the selection and close the picker.
 */
package com.elvalio.itelmobiledialer.ims.group;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.ims.chatWindow.ChatWindowLauncher;
import com.elvalio.pbxdialer.R;

import java.util.ArrayList;
import java.util.Set;

final class SMSGroupNextClickListener implements View.OnClickListener
{
    final CreateSMSGroupActivity activity;

    SMSGroupNextClickListener(CreateSMSGroupActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick( View v ) {
        // selectedIds is a map whose keys are the chosen contact ids.
        if(activity.adapter.selectedIds.size() <= 0)
        {
            Toast.makeText( activity.getApplicationContext(), R.string.please_select_at_least_one_contact, Toast.LENGTH_LONG ).show();
        }
        else if(activity.adapter.selectedIds.size() == 1 ) {
            Set<String> set = activity.adapter.selectedIds.keySet();
            ArrayList<String> idList = new ArrayList<String>( set );
            String contactid = (String)idList.get( 0 );
            // A single pick opens a one-to-one chat that is not a group and not encrypted, then
            // marks that contact's messages seen.
            ChatWindowLauncher.launchChat( activity, contactid, false, activity.isSmsChat, false );
            DataHelper.getInstance(activity).markMessagesSeen((String) idList.get(0), 0);
            activity.adapter.selectedIds.clear();
            activity.finish();
        } else {
            Set<String> set = activity.adapter.selectedIds.keySet();
            ArrayList<String> idList = new ArrayList<String>( set );
            // SELECTED_LIST holds the ids in the map's key-set order, one item per pick.
            Intent intent = new Intent( activity, CreateGroupFinalizeActivity.class );
            intent.putExtra( "SELECTED_LIST", idList );
            intent.putExtra( "PREVIOUS_LIST", activity.previousList );
            intent.putExtra( "GROUP_NAME", activity.groupName );
            intent.putExtra( "CREATE", activity.createFlag );
            intent.putExtra( "GROUP_ID", activity.groupId );
            intent.putExtra( "IS_GROUP_CHAT_CREATOR", activity.isGroupChatCreator );
            intent.putExtra( "IS_SMS_CHAT", activity.isSmsChat );
            intent.putExtra( "group_type", activity.groupType);
            intent.putExtra( "is_encrypted", activity.encrypted);
            activity.startActivity( intent );
            activity.overridePendingTransition( 0, 0 );
            // Clearing the map does not change SELECTED_LIST, because idList is a separate list
            // built from the keys.
            activity.adapter.selectedIds.clear();
            activity.finish();
        }
    }
}
