/*
 * Saves the group from the finalize screen. After checking the member count and the name, it
 * normalizes each selected number. In create mode it first broadcasts a "finish" action. An SMS
 * group is then made locally with a generated id and its chat opens at once; other groups are
 * requested by broadcast behind a progress dialog. In edit mode it diffs the numbers against
 * previousMembers to send rename, remove and add updates, plus a photo upload if the picture
 * changed.
 */
package com.elvalio.itelmobiledialer.ims.group;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.elvalio.itelmobiledialer.ims.helper.GroupChatCreator;
import com.elvalio.itelmobiledialer.ims.chatWindow.ChatWindowLauncher;
import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.pbxdialer.R;

import java.util.ArrayList;

final class SaveGroupClickListener implements View.OnClickListener
{
    final CreateGroupFinalizeActivity activity;

    SaveGroupClickListener(CreateGroupFinalizeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick( View v ) {
        // The trimmed name is stored on the activity before validation, so later steps and
        // GroupCreatedReceiver read this value.
        activity.groupName = activity.groupNameField.getText().toString().trim();
        // Fewer than two entries in selectedMembers are rejected with the at-least-one-contact
        // message.
        if( activity.selectedMembers.size() < 2 )
        {
            ToastUtil.showError( ResourceHelper.getString( R.string.please_select_at_least_one_contact ) );
        }
        else
        {
            if( activity.groupName != null && activity.groupName.trim().length() > 0 )
            {
                // The diff below compares these normalized numbers with previousMembers as stored.
                ArrayList<String> normalizedContacts = new ArrayList<String>();
                for (String contact : activity.selectedMembers) {
                    normalizedContacts.add( DialerUtils.normalizeDialedNumber( contact ) );
                }
                // A createMode of 1 creates a new group; any other value edits the existing
                // groupId.
                if( activity.createMode == 1 )
                {
                    Intent intent = new Intent();
                    intent.setAction( "finish" );
                    activity.sendBroadcast( intent );
                    String[] contacts = normalizedContacts.toArray( new String[normalizedContacts.size()] );
                    if( activity.isSmsChat ) {
                        activity.groupModel = new GroupChatCreator();
                        // An SMS group id is the clock time in milliseconds followed by
                        // "groupsmschat", such as 12345groupsmschat for a clock value of 12345.
                        activity.groupId = System.currentTimeMillis() + "groupsmschat";
                        GroupChatCreator.createGroup(activity, contacts, activity.groupName, activity.groupId);
                        ChatWindowLauncher.launchChat( activity, activity.groupId, true, activity.isSmsChat, activity.encryptionFlag == 1 );
                        activity.overridePendingTransition( 0, 0 );
                        activity.finish();
                    } else {
                        // Type and encryption flag are sent as decimal strings; the chat opens
                        // later, when GroupCreatedReceiver gets the created id.
                        activity.sendCreateGroupBroadcast(contacts, activity.groupName, Integer.toString(activity.groupType), Integer.toString(activity.encryptionFlag));
                        activity.showCreatingProgressDialog();
                    }
                }
                else
                {
                    // A rename is sent only when an original name exists and differs from the new
                    // one.
                    if( activity.originalGroupName != null && !activity.originalGroupName.equals( activity.groupName ) )
                    {
                        activity.updateGroupInfo( "changegroupname", activity.groupId, activity.groupName );
                    }

                    // With previous members [a, b] and new members [b, c], a is queued for removal
                    // and c for adding.
                    for (String previousMember: activity.previousMembers) {
                        if( !normalizedContacts.contains( previousMember ) )
                        {
                            activity.membersToRemove.add( previousMember );
                        }
                    }

                    for(String newMember : normalizedContacts) {
                        if( !activity.previousMembers.contains( newMember ) )
                        {
                            activity.membersToAdd.add( newMember );
                        }
                    }
                    // Each kind of change goes out as one update with its numbers joined by ";",
                    // such as "a;c".
                    if( activity.membersToRemove.size() != 0 )
                    {
                        String[] contacts = activity.membersToRemove.toArray( new String[activity.membersToRemove.size()] );
                        String createContactsString = DialerUtils.joinWithSeparator(";", contacts );
                        activity.updateGroupInfo( "removegroupmember", activity.groupId, createContactsString );
                    }
                    if( activity.membersToAdd.size() != 0 )
                    {
                        Log.d("Morgan", "adding member in SMS group chat");
                        String[] contacts = activity.membersToAdd.toArray( new String[activity.membersToAdd.size()] );
                        String createContactsString = DialerUtils.joinWithSeparator(";", contacts );
                        activity.updateGroupInfo( "addgroupmember", activity.groupId, createContactsString );
                    }
                    // With a changed photo the screen stays open with progress shown while the
                    // upload runs; otherwise it closes at once.
                    if( activity.imageChanged )
                    {
                        activity.progressLayout.setVisibility( View.VISIBLE );
                        activity.uploadGroupPhoto(activity.groupId, activity.imagePath);
                    }
                    else
                    {
                        activity.finish();
                    }
                }
            }
            else
            {
                ToastUtil.showError( ResourceHelper.getString( R.string.please_enetr_group_name ) );
            }
        }
    }
}
