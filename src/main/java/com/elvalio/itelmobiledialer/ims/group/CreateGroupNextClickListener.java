/*
 * Moves from the group finalize screen to the contact picker. It removes duplicate members, starts
 * the SMS or the regular group picker with the current group state in extras, and closes itself.
 * The extra keys match the ones SMSGroupNextClickListener sends to the finalize screen, so state
 * passes back and forth between the two screens.
 */
package com.elvalio.itelmobiledialer.ims.group;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;

final class CreateGroupNextClickListener implements View.OnClickListener
{
    final CreateGroupFinalizeActivity activity;

    CreateGroupNextClickListener(CreateGroupFinalizeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick( View v ) {
        // Copying through a HashSet drops duplicates but not the order guarantee; for example, [a,
        // b, a] may become [b, a].
        HashSet<String> set = new HashSet<String>( activity.selectedMembers ); // to remove duplicate items
        ArrayList<String> contactList = new ArrayList<String>( set );
        if( activity.isSmsChat ) {
            navigate( activity, contactList, activity.previousMembers, CreateSMSGroupActivity.class );
        } else {
            navigate( activity, contactList, activity.previousMembers, CreateGroupActivity.class );
        }
    }

    /**
     * The group name is read from the text field as typed, not from the activity's groupName
     * field.
     */
    private void navigate(CreateGroupFinalizeActivity activity, ArrayList<String> contactList, ArrayList<String> previousMembers, Class<?> type )
    {
        Intent intent = new Intent( activity, type );
        intent.putExtra( "SELECTED_LIST", contactList );
        intent.putExtra( "PREVIOUS_LIST", previousMembers );
        intent.putExtra( "GROUP_NAME", activity.groupNameField.getText().toString() );
        intent.putExtra( "CREATE", activity.createMode );
        intent.putExtra( "GROUP_ID", activity.groupId );
        intent.putExtra( "IS_GROUP_CHAT_CREATOR", activity.isCreator );
        intent.putExtra( "IS_SMS_CHAT", activity.isSmsChat );
        intent.putExtra( "group_type", activity.groupType);
        intent.putExtra( "is_encrypted", activity.encryptionFlag);
        activity.startActivity( intent );
        // Passing 0, 0 turns off the transition animation, and finish() removes this screen so
        // back does not return to it.
        activity.overridePendingTransition( 0, 0 );
        activity.finish();
    }
}
