/*
 * Sets the launcher badge to the stored missed-call count plus the database's notification total,
 * and returns the badge library's result.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;

import com.elvalio.itelmobiledialer.database.DataHelper;

import me.leolin.shortcutbadger.ShortcutBadger;

public final class BadgeHelper {
    public static boolean updateBadge(Context context) {
        return ShortcutBadger.applyCount(context, context.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).getInt("missedcall", 0) +
                DataHelper.getInstance(context).countTotalNotifications());
    }
}
