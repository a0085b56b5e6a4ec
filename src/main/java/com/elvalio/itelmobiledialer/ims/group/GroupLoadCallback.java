/*
 * Fills the finalize screen from a loaded group row. It reads the first row into a Group, sets the
 * admin flag, shows the name and loads the group photo. A null or empty cursor leaves the screen
 * unchanged.
 */
package com.elvalio.itelmobiledialer.ims.group;

import android.database.Cursor;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.ims.chatWindow.group.Group;
import com.elvalio.itelmobiledialer.util.databaseUtil.CursorCallback;

final class GroupLoadCallback implements CursorCallback
{
    final CreateGroupFinalizeActivity activity;

    GroupLoadCallback(CreateGroupFinalizeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCursorLoaded(Cursor saveCursor )
    {
        if( saveCursor != null) {
            if (saveCursor.moveToFirst()) {
                Group group = new Group(saveCursor);
                // isGroupAdmin is true only when getGroupMember returns 1 for this group id.
                activity.isGroupAdmin = DataHelper.getDefaultInstance().getGroupMember(activity.groupId) == 1;
                activity.groupNameField.setText(group.name);
                activity.loadGroupPhoto(activity.groupId);
            }
        }
    }
}
