package com.elvalio.itelmobiledialer.ims.chatWindow.group;

import android.database.Cursor;
import android.text.TextUtils;

import com.elvalio.itelmobiledialer.data.UserSession;

import java.util.ArrayList;

/**
 * A group chat as the chat screen shows it, read from the current row of a group_table cursor:
 * id, name, type, the members other than this user and whether this user created it.
 * Type 1 groups are run by their creator; other types let every member manage them.
 */
public final class Group {
    public String id;
    public String name;
    public int groupType;
    public boolean isCreator;
    public boolean isEncrypted;
    public boolean isOpenGroup;
    public String[] allOtherMembersNumberButMe;
    public String[] numberOfGroupMembersIncludingMyNumberAndCreatorsNumber;
    public int memberCountButMe;

    public Group(Cursor cursor) {
        id = cursor.getString(cursor.getColumnIndex("groupid"));
        name = cursor.getString(cursor.getColumnIndex("groupname"));
        groupType = cursor.getInt(cursor.getColumnIndex("group_type"));
        isCreator = cursor.getInt(cursor.getColumnIndex("creator")) == 1;
        isEncrypted = cursor.getInt(cursor.getColumnIndex("is_encrypted_group")) == 1;
        isOpenGroup = groupType != 1;
        String me = UserSession.getUsername();
        ArrayList<String> others = new ArrayList<>();
        ArrayList<String> all = new ArrayList<>();
        String members = cursor.getString(cursor.getColumnIndex("number"));
        if (!TextUtils.isEmpty(members)) {
            for (String member : members.split(";")) {
                if (!TextUtils.isEmpty(member) && !member.equals(me)) {
                    others.add(member);
                }
                if (!TextUtils.isEmpty(member) && !all.contains(member)) {
                    all.add(member);
                }
            }
        }
        // The full list also holds this user and the creator, each once.
        int creatorIndex = cursor.getColumnIndex("creator_number");
        String creator = creatorIndex < 0 ? null : cursor.getString(creatorIndex);
        for (String number : new String[]{me, creator}) {
            if (!TextUtils.isEmpty(number) && !all.contains(number)) {
                all.add(number);
            }
        }
        allOtherMembersNumberButMe = others.toArray(new String[0]);
        numberOfGroupMembersIncludingMyNumberAndCreatorsNumber = all.toArray(new String[0]);
        memberCountButMe = allOtherMembersNumberButMe.length;
    }
}
