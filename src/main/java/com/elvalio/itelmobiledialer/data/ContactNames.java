package com.elvalio.itelmobiledialer.data;

import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.pbxdialer.R;

/**
 * Contact display name and group name resolution.
 */
public final class ContactNames {

    /**
     * Get a display name for a contact from the cached contact name map.
     */
    public static String getDisplayName(String number) {
        // A null number gives an empty name instead of throwing.
        if (number == null) return "";

        // The signed-in user's own number shows the localized "you" label with its colons removed.
        if (UserSession.getUsername().equals(number)) {
            return ResourceHelper.getString(R.string.you).replace(":", "");
        } else if (AppDataCache.contactNameMap.containsKey(number)) {
            return AppDataCache.contactNameMap.get(number);
        }
        // Unknown numbers fall back to the number itself, passed through underscoreToAtSign.
        return DialerUtils.underscoreToAtSign(number);
    }

    /**
     * Get the group name for a group chat.
     */
    public static String getGroupName(String groupId) {
        if (AppDataCache.groupNameMap.containsKey(groupId)) {
            return AppDataCache.groupNameMap.get(groupId);
        }
        // Every unknown group id gets the same generic group-chat label.
        return ResourceHelper.getString(R.string.groupChat);
    }
}
