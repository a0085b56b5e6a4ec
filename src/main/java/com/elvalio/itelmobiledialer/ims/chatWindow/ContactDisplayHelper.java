/*
 * Fills the chat header for one chat: avatar, bold title, member count and background, plus a
 * short-lived status label. The constructor fixes whether the chat is a group and, for groups,
 * looks the group up once. Group-side methods then read that cached Group, and refreshGroup
 * replaces it when the matching group changes. One-to-one names come from the in-memory name
 * cache, then the contact database by PIN, then the number itself. showTemporary keeps at most one
 * FadeOutTimer running, so a new label restarts the hide countdown.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.data.AppDataCache;
import com.elvalio.itelmobiledialer.data.DialerPrefs;
import com.elvalio.itelmobiledialer.data.ProfilePhotos;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.ims.chatWindow.group.Group;
import com.elvalio.itelmobiledialer.ims.chatWindow.group.GroupLookup;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.ActivityTracker;
import com.elvalio.itelmobiledialer.phonebook.ContactEntry;
import com.elvalio.itelmobiledialer.util.DebugLogger;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.itelmobiledialer.util.ImageUtil;
import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.pbxdialer.R;

public final class ContactDisplayHelper {

    private static final DebugLogger LOG = new DebugLogger("ChatWindow");
    private CountDownTimer timer;
    private boolean isGroup = false;

    private String number;

    private Context context;

    private Group group;

    public ContactDisplayHelper(Context context, String number, boolean isGroup) {
        this.context = context;
        this.number = number;
        this.isGroup = isGroup;
        if (this.isGroup) {
            // Group-side methods read this cached value, so they expect this lookup to have found
            // the group.
            group = GroupLookup.findGroup(number);
        }
    }

    public final void loadImage(ImageView img) {
        if (isGroup) {
            // Group avatars come from the cached photo map by group id, with the group icon as
            // fallback. Contacts use the photo stored for their number.
            ImageUtil.displayImage(AppDataCache.groupPhotos.get(group.id), img, R.drawable.group_profile_icon);
        } else {
            ImageUtil.displayImage(ProfilePhotos.getPhotoPathByNumber(number), img, R.drawable
                    .pic_phonebook_no_image);
        }
    }

    public static void setDefaultIcon(ImageView img) {
        img.setImageDrawable(ResourceHelper.getResources().getDrawable(R.drawable.icon));
    }

    final void refreshGroup(String groupId) {
        // The call is ignored for one-to-one chats and for ids of other groups, so any
        // group-change id can be passed in unfiltered.
        if (isGroup && groupId.equals(number)) {
            group = GroupLookup.findGroup(groupId);
        }
    }

    public final void setName(TextView textView) {
        try {
            if (isGroup) {
                textView.setText(group.name);
            } else {
                // Names are looked up in order: the in-memory cache, then the contact found by
                // PIN, then the number as converted by DialerUtils.underscoreToAtSign.
                String name = AppDataCache.contactNames.get(number);
                if (TextUtils.isEmpty(name)) {
                    ContactEntry e = DataHelper.getDefaultInstance().findContactByPin(number);
                    if (e == null || TextUtils.isEmpty(e.name)) {
                        name = DialerUtils.underscoreToAtSign(number);
                    } else {
                        name = e.name;
                        // Only names that are actually found are cached, so an unknown number is
                        // looked up in the database on every call.
                        AppDataCache.contactNames.put(number, name);
                    }
                }
                textView.setText(name);
            }
            textView.setTypeface(null, Typeface.BOLD);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setMemberCount(TextView textView) {
        if (isGroup) {
            // The count excludes the current user; for example, a value of 4 shows "4 " followed
            // by the participants label. One-to-one chats hide this view.
            textView.setText(group.memberCountButMe + " " + ResourceHelper.getString(R.string
                    .group_participants));
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }

    }


    final void setBackground(ImageView background) {
        // While ActivityTracker.visible is set, the background is cleared with resource 0.
        // Otherwise it uses a per-chat drawable stored in preferences under a key built from the
        // number, with bg2 as the default.
        if (ActivityTracker.visible) {
            background.setImageResource(0);
        } else {
            background.setImageResource(DialerPrefs.getInt(number + "010101010", R.drawable.bg2));
        }
    }

    final void showTemporary(TextView view, String text) {
        // Cancelling the old timer first stops it from hiding the new text early. For example, a
        // second notice 1 s after the first still stays up its full 1.5 s.
        if (timer != null) {
            timer.cancel();
        }
        view.setText(text);
        view.setVisibility(View.VISIBLE);
        timer = new FadeOutTimer(this, view);
        timer.start();
    }

}
