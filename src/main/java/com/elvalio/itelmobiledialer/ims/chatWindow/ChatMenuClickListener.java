/*
 * Routes clicks on the chat window header by view id: back, the chat-info area, the audio and
 * video call buttons, the scheduled-message toggle and the overflow button. The info area opens
 * group settings for a group chat and the contact info screen otherwise, passing the group's data
 * as intent extras. The overflow button builds a full-screen dialog and wires all nine menu rows
 * to one ChatOverflowClickListener. It then sets each row's visibility in a fixed sequence of
 * checks, where later checks override earlier ones. The menu visibility reads static state from
 * ActivityTracker and ChatHelperConstants, while the other branches read the activity's fields.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.elvalio.itelmobiledialer.data.AppDataCache;
import com.elvalio.itelmobiledialer.ims.chatWindow.group.Group;
import com.elvalio.itelmobiledialer.ims.chatWindow.group.GroupLookup;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.ActivityTracker;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.ChatHelperConstants;
import com.elvalio.itelmobiledialer.ims.chatWindow.interfaces.OverFlowMenuOptionSelectListener;
import com.elvalio.itelmobiledialer.ims.group.CreateGroupFinalizeActivity;
import com.elvalio.itelmobiledialer.wrappres.CallLauncher;
import com.elvalio.itelmobiledialer.xdatabase.DatabaseManager;
import com.elvalio.pbxdialer.R;

import java.util.ArrayList;
import java.util.Arrays;

final class ChatMenuClickListener implements View.OnClickListener {
    final ChatWindowActivity activity;

    ChatMenuClickListener(ChatWindowActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                activity.goBack();
                break;
            case R.id.chatInfoHolder:
                Context context = activity;
                String addressBySipUri = activity.chatId;
                boolean isSMS = activity.isSmsChat;
                boolean isGroupChat = activity.isGroupChat;
                if (isGroupChat) {
                    Intent intent = new Intent(context, CreateGroupFinalizeActivity.class);
                    // The group returned here is dereferenced at once, so GroupLookup must resolve
                    // this chatId before the info area is clicked.
                    Group group = GroupLookup.getGroup(addressBySipUri);
                    int groupType = group.groupType;
                    intent.putExtra("CREATE", 0);
                    intent.putExtra("GROUP_ID", addressBySipUri);
                    intent.putExtra("GROUP_NAME", group.name);
                    intent.putExtra("group_type", groupType);
                    intent.putExtra("is_encrypted", group.isEncrypted);
                    intent.putExtra("IS_SMS_CHAT", isSMS);
                    // SELECTED_LIST and PREVIOUS_LIST start with the same member numbers, but each
                    // is a separate ArrayList copy.
                    intent.putExtra("SELECTED_LIST", new ArrayList<>(Arrays.asList(group.allOtherMembersNumberButMe)));
                    intent.putExtra("PREVIOUS_LIST", new ArrayList<>(Arrays.asList(group.allOtherMembersNumberButMe)));
                    intent.putExtra("IS_GROUP_CHAT_CREATOR", group.isCreator);
                    context.startActivity(intent);
                } else {
                    ChatWindowLauncher.openChatInfo(context, addressBySipUri);
                }
                break;
            case R.id.ivAudioCall:
                // Both call buttons dial the activity's chatId directly.
                CallLauncher.startAudioCall(activity.chatId);
                break;
            case R.id.ivVideoCall:
                CallLauncher.startVideoCall(activity.chatId);
                break;
            case R.id.futureMessageHandle:
                // Toggles the scheduled-message panel. VISIBLE becomes GONE, and both GONE and
                // INVISIBLE become VISIBLE.
                if (activity.futureMessageHolder.getVisibility() == View.VISIBLE) {
                    activity.futureMessageHolder.setVisibility(View.GONE);
                } else {
                    activity.futureMessageHolder.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ivMore:
                Activity context1 = activity;
                OverFlowMenuOptionSelectListener optionListener = activity.overflowMenuListener;
                // A new dialog is built on every click of the overflow button.
                final Dialog mMenuDialog = new Dialog(context1, R.style.FullScreenDialog);
                LinearLayout menuView = (LinearLayout) context1.getLayoutInflater().inflate(R.layout.chat_window_option_menu, null);
                mMenuDialog.setContentView(menuView);
                menuView.setOnClickListener(new CancelDialogListener(mMenuDialog));
                // The rows are looked up after show(), from the content view that was set just
                // above.
                mMenuDialog.show();
                // All nine rows share this single listener, which also receives the dialog and the
                // activity's overflow option listener.
                ChatOverflowClickListener menuListener = new ChatOverflowClickListener(context1, optionListener, mMenuDialog);
                View addChatPartyHolder = mMenuDialog.findViewById(R.id.addChatParty);
                View sendSMSHolder = mMenuDialog.findViewById(R.id.sendSMS);
                View addToContactsHolder = mMenuDialog.findViewById(R.id.addToContacts);
                View blockHolder = mMenuDialog.findViewById(R.id.block);
                View unblockHolder = mMenuDialog.findViewById(R.id.unblock);
                View changeBackgroundHolder = mMenuDialog.findViewById(R.id.changeBackground);
                View openSecretChatHolder = mMenuDialog.findViewById(R.id.openSecretChat);
                View openRegularChatHolder = mMenuDialog.findViewById(R.id.openRegularChat);
                View openSmokeChatHolder = mMenuDialog.findViewById(R.id.openSmokeChat);
                addChatPartyHolder.setOnClickListener(menuListener);
                sendSMSHolder.setOnClickListener(menuListener);
                addToContactsHolder.setOnClickListener(menuListener);
                blockHolder.setOnClickListener(menuListener);
                unblockHolder.setOnClickListener(menuListener);
                changeBackgroundHolder.setOnClickListener(menuListener);
                openSecretChatHolder.setOnClickListener(menuListener);
                openRegularChatHolder.setOnClickListener(menuListener);
                openSmokeChatHolder.setOnClickListener(menuListener);
                // The secret-chat row is hidden here, and no later step makes it visible again.
                openSecretChatHolder.setVisibility(View.GONE);

                // For one-to-one chats, the block and unblock rows are swapped according to the
                // stored block state of ChatHelperConstants.chatId.
                if (!ActivityTracker.isGroupChat) {
                    if (DatabaseManager.BlockStore.BlockQueries.isBlocked(ChatHelperConstants.chatId)) {
                        blockHolder.setVisibility(View.GONE);
                        unblockHolder.setVisibility(View.VISIBLE);
                    } else {
                        unblockHolder.setVisibility(View.GONE);
                        blockHolder.setVisibility(View.VISIBLE);
                    }
                }

                // These three rows are hidden for every chat here, overriding the block-state
                // choice above.
                blockHolder.setVisibility(View.GONE);
                unblockHolder.setVisibility(View.GONE);
                addToContactsHolder.setVisibility(View.GONE);

                // In group chats the add-party row shows only for the creator or an open group.
                // Other chats keep the layout's default unless the smoke check hides the row.
                if (ActivityTracker.isGroupChat) {
                    if (ChatHelperConstants.group.isCreator || ChatHelperConstants.group.isOpenGroup) {
                        addChatPartyHolder.setVisibility(View.VISIBLE);
                    } else {
                        addChatPartyHolder.setVisibility(View.GONE);
                    }
                }
                // The SMS row is hidden for all chats, and no later step shows it.
                sendSMSHolder.setVisibility(View.GONE);

                if (ActivityTracker.isGroupChat) {
                    if (ActivityTracker.isSecretChat) {
                        sendSMSHolder.setVisibility(View.GONE);
                    }
                }

                if (ActivityTracker.isSmokeChat) {
                    sendSMSHolder.setVisibility(View.GONE);
                    addChatPartyHolder.setVisibility(View.GONE);
                }

                // A chat id missing from AppDataCache.appContacts hides the regular and secret
                // chat rows. The last check re-shows the regular row only when the id is present.
                if (!AppDataCache.appContacts.containsKey(ChatHelperConstants.chatId)) {
                    openRegularChatHolder.setVisibility(View.GONE);
                    openSecretChatHolder.setVisibility(View.GONE);
                }

                // Secret chats hide the background row and show the smoke row. Other chats hide
                // the regular and smoke rows and show the background row.
                if (ActivityTracker.isSecretChat) {
                    openSecretChatHolder.setVisibility(View.GONE);
                    changeBackgroundHolder.setVisibility(View.GONE);
                    openSmokeChatHolder.setVisibility(View.VISIBLE);
                } else {
                    openRegularChatHolder.setVisibility(View.GONE);
                    openSmokeChatHolder.setVisibility(View.GONE);
                    changeBackgroundHolder.setVisibility(View.VISIBLE);
                }

                // Group chats end with the smoke and SMS rows hidden, whatever the secret branch
                // set.
                if (ActivityTracker.isGroupChat) {
                    openSmokeChatHolder.setVisibility(View.GONE);
                    sendSMSHolder.setVisibility(View.GONE);
                }

                // Example: a one-to-one smoke chat with a known contact and isSecretChat true ends
                // with the smoke and regular rows visible. The SMS, add-party, block, unblock,
                // add-to-contacts, secret and background rows end hidden.
                if (ActivityTracker.isSmokeChat && AppDataCache.appContacts.containsKey(ChatHelperConstants.chatId)) {
                    openRegularChatHolder.setVisibility(View.VISIBLE);
                }

                break;
        }

    }
}
