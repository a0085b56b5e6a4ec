/*
 * Builds and shows the app's dialogs: plain alerts, the hide-chat PIN prompts, and long-press
 * option sheets for chat history, contacts, the call log and call details. Each show method fills
 * a layout, sets labels and visibility from DataHelper state (blocked, hidden, subscriber), and
 * attaches small listener objects. These listeners receive this helper and the dialog, and call
 * back into package methods such as addContact, deleteConversation and showSmsDeleteFailedAlert.
 * The PIN dialogs and PinSaveClickListener share the key pin_code_for_hide_chat in the PBXDialer
 * preferences. Several methods cast context to Activity, so those need an Activity.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.data.AppDataCache;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.database.BurnEntry;
import com.elvalio.itelmobiledialer.ims.ChatHeadService;
import com.elvalio.itelmobiledialer.ims.chatHistory.ChatHistoryItem;
import com.elvalio.pbxdialer.R;

public final class DialogHelper {
    /**
     * Used for every dialog, preference, database and broadcast call here. Listeners in this
     * package read it directly as owner.context.
     */
    Context context;

    public DialogHelper(Context con){
        context = con;
    }

    /**
     * Shows a message in the custom alert layout over a transparent window. Cancel is turned off,
     * so the back key and outside taps do not close it; the OK listener does.
     */
    public final void showMessageDialog(String msg) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert_message_max_length);
        TextView tv_text = dialog.findViewById(R.id.tv_text);
        tv_text.setText(msg);

        Button btn_OK = dialog.findViewById(R.id.dialog_ok_button);
        btn_OK.setOnClickListener(new MessageOkClickListener(this, dialog));
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Prompts for the hide-chat PIN for the chat given by id and email. The Okay handler receives
     * the stored PIN, a flag saying whether none is stored, the chat id, the email and the dialog.
     */
    public final void showHiddenChatPinDialog(final String id, final String email) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.BLACK));
        dialog.setContentView(R.layout.dialog_input_password);

        TextView tvDialogTitle = dialog.findViewById(R.id.tv_hidden_chat_title);
        tvDialogTitle.setText(R.string.hidden_chat_enter_pin);

        TextView tv_body = dialog.findViewById(R.id.tv_hidden_chat_body);
        tv_body.setText(R.string.hide_pin_remember_alert);

        Button btnEnter = dialog.findViewById(R.id.set_pin_button);
        btnEnter.setText("Okay");

        EditText et_password = dialog.findViewById(R.id.edit_password);

        final String pinCodeMsg = "pin_code_for_hide_chat";
        SharedPreferences preferences = context.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE);
        // When nothing is stored, the lookup falls back to its empty default, which makes
        // pinValidation true.
        String currentPin = preferences.getString(pinCodeMsg, "");
        final boolean pinValidation = currentPin.isEmpty();
        btnEnter.setOnClickListener(new PinCheckListener(this, et_password, pinValidation, currentPin, id, email, dialog));

        Button btnCancel = dialog.findViewById(R.id.cancel_button);
        btnCancel.setOnClickListener(new DismissPinListener(this, dialog));

        // Not cancelable, so the back key and outside touches leave the dialog open.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Uses the same PIN layout and stored-PIN lookup as showHiddenChatPinDialog, but with reset
     * wording. The entry goes to PinUnlockListener without any chat id.
     */
    public final void showResetPinDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.BLACK));
        dialog.setContentView(R.layout.dialog_input_password);

        TextView tvDialogTitle = dialog.findViewById(R.id.tv_hidden_chat_title);
        tvDialogTitle.setText(R.string.hidden_chat_enter_pin);

        TextView tv_body = dialog.findViewById(R.id.tv_hidden_chat_body);
        tv_body.setText(R.string.hide_pin_reset_alert);

        Button btnEnter = dialog.findViewById(R.id.set_pin_button);
        btnEnter.setText("Reset PIN");

        EditText et_password = dialog.findViewById(R.id.edit_password);

        final String pinCodeMsg = "pin_code_for_hide_chat";
        SharedPreferences preferences = context.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE);
        String currentPin = preferences.getString(pinCodeMsg, "");
        final boolean pinValidation = currentPin.isEmpty();

        btnEnter.setOnClickListener(new PinUnlockListener(this, et_password, pinValidation, currentPin, dialog));

        Button btnCancel = dialog.findViewById(R.id.cancel_button);
        btnCancel.setOnClickListener(new DismissPromptListener(this, dialog));

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Asks for the current PIN before a change, with the change wording. The entered value and the
     * stored PIN go to PinCheckClickListener. showNewPinDialog is the step whose listener saves a
     * new PIN.
     */
    public final void showChangePinDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.BLACK));
        dialog.setContentView(R.layout.dialog_input_password);

        TextView tvDialogTitle = dialog.findViewById(R.id.tv_hidden_chat_title);
        tvDialogTitle.setText(R.string.hidden_chat_enter_pin);

        TextView tv_body = dialog.findViewById(R.id.tv_hidden_chat_body);
        tv_body.setText(R.string.hide_pin_enter_current);

        Button btnEnter = dialog.findViewById(R.id.set_pin_button);
        btnEnter.setText("Change PIN");

        EditText et_password = dialog.findViewById(R.id.edit_password);

        final String pinCodeMsg = "pin_code_for_hide_chat";
        SharedPreferences preferences = context.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE);
        String currentPin = preferences.getString(pinCodeMsg, "");
        final boolean pinValidation = currentPin.isEmpty();

        btnEnter.setOnClickListener(new PinCheckClickListener(this, et_password, pinValidation, currentPin, dialog));

        Button btnCancel = dialog.findViewById(R.id.cancel_button);
        btnCancel.setOnClickListener(new DismissClickListener(this, dialog));

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Builds a full-screen long-press sheet for one chat-history row, with add-to-contacts,
     * delete, hide/unhide, spam and block rows. Each row is wired to its own listener, then shown
     * or hidden based on the item's group id, broadcast id, subscriber status and DataHelper
     * flags.
     */
    public final void showChatHistoryOptions(ChatHistoryItem smsHistoryItem, Activity act) {

        final String number = smsHistoryItem.getNumber();

        final String groupId = smsHistoryItem.getGroupId();
        final int broadcastId = smsHistoryItem.getBroadCastId();
        final int messageType;
        // Encryption is reduced to 1 or 0. That value is used for the hidden lookup and passed to
        // the hide and spam handlers.
        if (smsHistoryItem.isEncrypted()) {
            messageType = 1;
        } else {
            messageType = 0;
        }

        boolean isSubscriber;

        // A non-empty group id skips the subscriber lookup. For one-to-one rows,
        // hasSubscriberEndingWith is checked against the number.
        if (groupId != null && groupId.length() != 0)
            isSubscriber = false;
        else {
            isSubscriber = DataHelper.getInstance(context).hasSubscriberEndingWith(number);
        }
        if (isSubscriber) {
            Log.e("with email id shows ", "subscriber");
        }

        final Dialog smsHistoryMinDialog = new Dialog(context, R.style.FullScreenDialog);
        smsHistoryMinDialog.setContentView(R.layout.dialog_im_long_click_options);

        // The window is stretched to full screen over a transparent background, so the layout
        // fills the screen. The null check skips this when there is no window.
        Window window = smsHistoryMinDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }

        smsHistoryMinDialog.show();
        View dialogContentArea = smsHistoryMinDialog.findViewById(R.id.dialog_content);
        dialogContentArea.setOnClickListener(new ContentDismissClickListener(this, smsHistoryMinDialog));

        LinearLayout addToContacts = smsHistoryMinDialog.findViewById(R.id.calllog_options_add_to_contacts);
        addToContacts.setOnClickListener(new AddToContactsClickListener(this, smsHistoryMinDialog, number));
        // The add row is hidden for any non-null group id (even an empty one), for any broadcast,
        // and for a number whose normalized form is already a key in
        // AppDataCache.contactsByNumber. Example: groupId null, broadcastId 0 and an unlisted
        // number shows the row.
        if (groupId != null || broadcastId > 0 || AppDataCache.contactsByNumber.containsKey(DialerUtils.normalizeDialedNumber(number)))
            addToContacts.setVisibility(View.GONE);
        else
            addToContacts.setVisibility(View.VISIBLE);

        LinearLayout deleteBtn = smsHistoryMinDialog.findViewById(R.id.calllog_options_delete);

        deleteBtn.setOnClickListener(new DeleteHistoryClickListener(this, act, smsHistoryItem, smsHistoryMinDialog));

        LinearLayout hideChatBlock = smsHistoryMinDialog.findViewById(R.id.calllog_options_hide);
        hideChatBlock.setOnClickListener(new HideChatClickListener(this, smsHistoryMinDialog, number, groupId, messageType));

        // The hide row is removed for broadcasts and for one-to-one rows that are not subscribers.
        // Example: groupId null and isSubscriber false hides it, while groupId "abc" with
        // broadcastId 0 keeps it.
        if (broadcastId > 0 || (groupId == null && !isSubscriber))
            hideChatBlock.setVisibility(View.GONE);

        // The last argument marks a group chat. Here an empty group id counts as no group, while
        // the null checks above treat it as a group.
        boolean hiddenStatus = DataHelper.getInstance(context).isChatHidden(DialerUtils.normalizeDialedNumber(number), messageType, groupId, !TextUtils.isEmpty(groupId));

        // The row label reads Hide when the chat is visible and Unhide when DataHelper reports it
        // hidden.
        if (!hiddenStatus) {
            TextView tv_hide = smsHistoryMinDialog.findViewById(R.id.hide_chat_Text);
            String txt = context.getResources().getString(R.string.hide_chat);
            tv_hide.setText(txt);
        } else {
            TextView tv_hide = smsHistoryMinDialog.findViewById(R.id.hide_chat_Text);
            String txt = context.getResources().getString(R.string.unhide_chat);
            tv_hide.setText(txt);
        }

        LinearLayout spamBlock = smsHistoryMinDialog.findViewById(R.id.calllog_options_spam);
        spamBlock.setOnClickListener(new SpamClickListener(this, number, groupId, messageType, smsHistoryMinDialog));

        LinearLayout blockBlock = smsHistoryMinDialog.findViewById(R.id.calllog_options_block);
        TextView tv_block = smsHistoryMinDialog.findViewById(R.id.tv_block);
        blockBlock.setOnClickListener(new BlockClickListener(this, number, smsHistoryMinDialog));

        // Block state is looked up by the normalized number, the same form used for the contacts
        // and hidden checks.
        if (DataHelper.getInstance(context).isBlocked(DialerUtils.normalizeDialedNumber(number)))
            tv_block.setText(R.string.unblock);
        else
            tv_block.setText(R.string.block);


        // Spam and block rows are hidden for every chat-history item.
        blockBlock.setVisibility(View.GONE);
        spamBlock.setVisibility(View.GONE);
        if (groupId != null || !isSubscriber || broadcastId > 0) {
            spamBlock.setVisibility(View.GONE);
            blockBlock.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a contact long-press sheet with block and cancel rows. It casts context to Activity
     * to get the inflater, so a non-Activity context throws ClassCastException.
     */
    public final void showContactOptions(String number) {
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog_Fullscreen);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        LinearLayout contactOptionsLayout = (LinearLayout) inflater.inflate(R.layout.dialog_contact_options, null);
        dialog.setContentView(contactOptionsLayout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
        // The whole inflated layout gets its own click listener, separate from the block and
        // cancel rows.
        contactOptionsLayout.setOnClickListener(new DismissDialogListener(this, dialog));
        LinearLayout blockBlock = contactOptionsLayout.findViewById(R.id.calllog_options_block);
        TextView tv_block = contactOptionsLayout.findViewById(R.id.tv_contact_block);
        // The block row is hidden, but its label still follows the current block state.
        blockBlock.setVisibility(View.GONE);
        blockBlock.setOnClickListener(new ContactBlockToggleListener(this, dialog, number));
        // Only digits are kept before the blocked lookup, so "+12 (34) 56" becomes "123456".
        if (DataHelper.getInstance(context).isBlocked(number.replaceAll("\\D", "")))
            tv_block.setText(R.string.unblock);
        else
            tv_block.setText(R.string.block);

        LinearLayout cancelBlock = contactOptionsLayout.findViewById(R.id.calllog_options_cancel);
        cancelBlock.setOnClickListener(new CancelDialogListener(this, dialog));
    }

    /**
     * Builds a call-log long-press sheet for one entry, with add-to-contacts, spam, block, delete
     * and cancel rows. The entry's id and name go to the delete handlers, and the number goes to
     * the add, spam and block handlers. Context is cast to Activity for the inflater.
     */
    public final void showCallLogOptions(String contactNumber, String name, String id) {
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog_Fullscreen);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        LinearLayout callLogOptionsLayout = (LinearLayout) inflater.inflate(R.layout.dialog_calllog_options, null);
        dialog.setContentView(callLogOptionsLayout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
        callLogOptionsLayout.setOnClickListener(new CloseDialogListener(this, dialog));
        // The outer layout gets a click listener and the inner content panel gets a touch
        // listener, so the two areas are handled separately.
        LinearLayout ll_diaog_content = callLogOptionsLayout.findViewById(R.id.dialog_content);
        ll_diaog_content.setOnTouchListener(new ConsumeTouchListener(this));
        LinearLayout addToContactsBlock = callLogOptionsLayout.findViewById(R.id.calllog_options_add_to_contacts);
        addToContactsBlock.setOnClickListener(new ResetContactNumberListener(this, dialog, contactNumber));

        // ContactHelper returns -1 when no contact holds the number, and only then is the add row
        // shown.
        long existingContactId = ContactHelper.getContactIdByNumber(context, contactNumber);
        if (existingContactId == -1) {
            addToContactsBlock.setVisibility(View.VISIBLE);
        } else {
            addToContactsBlock.setVisibility(View.GONE);
        }

        LinearLayout spamBlock = callLogOptionsLayout.findViewById(R.id.calllog_options_spam);
        spamBlock.setOnClickListener(new DeleteCallLogAndBlockListener(this, dialog, id, name, contactNumber));
        // Always hide spam block
        spamBlock.setVisibility(View.GONE);

        LinearLayout blockBlock = callLogOptionsLayout.findViewById(R.id.calllog_options_block);
        TextView tv_block = callLogOptionsLayout.findViewById(R.id.tv_block);
        // The block row starts hidden; the subscriber check below hides it again for
        // non-subscribers.
        blockBlock.setVisibility(View.GONE);
        blockBlock.setOnClickListener(new ContactBlockSwitchListener(this, dialog, contactNumber));

        // The blocked lookup uses the digits-only form of the number, as in showContactOptions.
        if (DataHelper.getInstance(context).isBlocked(contactNumber.replaceAll("\\D", ""))) {
            tv_block.setText(R.string.unblock);
            spamBlock.setVisibility(View.GONE);
        } else {
            tv_block.setText(R.string.block);
        }

        // Numbers with no matching subscriber lose both the spam and block rows.
        if (!DataHelper.getInstance(context).hasSubscriberEndingWith(contactNumber)) {
            spamBlock.setVisibility(View.GONE);
            blockBlock.setVisibility(View.GONE);
        }

        LinearLayout deleteBlock = callLogOptionsLayout.findViewById(R.id.calllog_options_delete);
        deleteBlock.setOnClickListener(new DeleteCallLogEntryListener(this, dialog, id, name));

        LinearLayout cancelBlock = callLogOptionsLayout.findViewById(R.id.calllog_options_cancel);
        cancelBlock.setOnClickListener(new ConfirmDialogListener(this, dialog));
    }

    /**
     * Builds the same sheet as showCallLogOptions on the call-details layout, wiring a separate
     * listener class to each row. Visibility follows the same rules: the add row depends on the
     * contact lookup, and the block row starts hidden. Context must be an Activity.
     */
    public final void showCallDetailsOptions(String contactNumber, String name, String id) {
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog_Fullscreen);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        LinearLayout callDetailsOptionsLayout = (LinearLayout) inflater.inflate(R.layout.dialog_call_details_options, null);
        dialog.setContentView(callDetailsOptionsLayout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
        callDetailsOptionsLayout.setOnClickListener(new DismissAlertListener(this, dialog));
        LinearLayout ll_diaog_content = callDetailsOptionsLayout.findViewById(R.id.dialog_content);
        ll_diaog_content.setOnTouchListener(new ConsumeTouchEventListener(this));
        LinearLayout addToContactsBlock = callDetailsOptionsLayout.findViewById(R.id.calllog_options_add_to_contacts);
        addToContactsBlock.setOnClickListener(new ResetContactNumberAltListener(this, dialog, contactNumber));

        // A result of -1 means no contact has this number, so adding one is offered.
        long existingContactId = ContactHelper.getContactIdByNumber(context, contactNumber);
        if (existingContactId == -1) {
            addToContactsBlock.setVisibility(View.VISIBLE);
        } else {
            addToContactsBlock.setVisibility(View.GONE);
        }

        LinearLayout spamBlock = callDetailsOptionsLayout.findViewById(R.id.calllog_options_spam);
        spamBlock.setOnClickListener(new DeleteCallLogAndBlockAltListener(this, dialog, id, name, contactNumber));
        // Always hide spam block
        spamBlock.setVisibility(View.GONE);

        LinearLayout blockBlock = callDetailsOptionsLayout.findViewById(R.id.calllog_options_block);
        TextView tv_block = callDetailsOptionsLayout.findViewById(R.id.tv_block);
        blockBlock.setVisibility(View.GONE);
        blockBlock.setOnClickListener(new UnblockToggleListener(this, dialog, contactNumber));

        // Blocked state is checked on the digits-only number; the label switches between block and
        // unblock.
        if (DataHelper.getInstance(context).isBlocked(contactNumber.replaceAll("\\D", ""))) {
            tv_block.setText(R.string.unblock);
            spamBlock.setVisibility(View.GONE);
        } else {
            tv_block.setText(R.string.block);
        }

        // Non-subscribers get neither spam nor block.
        if (!DataHelper.getInstance(context).hasSubscriberEndingWith(contactNumber)) {
            spamBlock.setVisibility(View.GONE);
            blockBlock.setVisibility(View.GONE);
        }

        LinearLayout deleteBlock = callDetailsOptionsLayout.findViewById(R.id.calllog_options_delete);
        deleteBlock.setOnClickListener(new DeleteCallLogAndFinishListener(this, dialog, id, name));

        LinearLayout cancelBlock = callDetailsOptionsLayout.findViewById(R.id.calllog_options_cancel);
        cancelBlock.setOnClickListener(new DismissNoticeListener(this, dialog));
        // Spam is hidden again after every row is wired, so it stays hidden whatever the checks
        // above did.
        spamBlock.setVisibility(View.GONE);
    }

    /**
     * Shows a message with an OK button only when the context is a live Activity, so a finishing
     * activity gets no dialog. A non-Activity context makes the cast throw; the catch prints that
     * and shows nothing.
     */
    public final void showAlert(String msg) {
        try {
            if (context != null && !((Activity) context).isFinishing()) {
                new androidx.appcompat.app.AlertDialog.Builder(context).setMessage(msg).setPositiveButton(R.string.ok_button, new DialogDismissListener(this)).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a message as an overlay window so it can appear without an activity. API 26 and later
     * need TYPE_APPLICATION_OVERLAY, and older versions use TYPE_SYSTEM_ALERT. If the overlay
     * permission is missing, show() throws and the error is only printed.
     */
    public final void showSystemAlert(String errorMessage) {
        try {
            AlertDialog passwordDialog = new AlertDialog.Builder(context)
                    .setMessage(errorMessage)
                    .setPositiveButton(R.string.ok_button, new DialogCancelListener(this))
                    .create();

            passwordDialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            passwordDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the user that native SMS could not be deleted. DeleteConfirmClickListener calls it
     * when this app is not the default SMS package.
     */
    public final void showSmsDeleteFailedAlert() {
        String message = context.getString(R.string.native_sms_delete_failed_alert_message);
        new androidx.appcompat.app.AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.ok_button, new OpenSettingsListener(this)).show();
    }

    /**
     * Sends a single key/value extra on the dialer GUI action through LocalBroadcastManager, so
     * only receivers registered in this process get it.
     */
    void sendDialerGuiBroadcast(String key, String value) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(key, value);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Asks for a new hide-chat PIN. PinSaveClickListener stores it when exactly four characters
     * are entered, and CancelPinClickListener closes without saving. Unlike the other PIN dialogs,
     * it reads no stored PIN.
     */
    void showNewPinDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.BLACK));
        dialog.setContentView(R.layout.dialog_input_password);

        TextView tvDialogTitle = dialog.findViewById(R.id.tv_hidden_chat_title);
        tvDialogTitle.setText(R.string.hidden_chat_enter_pin);

        TextView tv_body = dialog.findViewById(R.id.tv_hidden_chat_body);
        tv_body.setText(R.string.hide_pin_remember_alert);

        Button btnEnter = dialog.findViewById(R.id.set_pin_button);
        btnEnter.setText("Change PIN");

        EditText et_password = dialog.findViewById(R.id.edit_password);
        btnEnter.setOnClickListener(new PinSaveClickListener(this, et_password, dialog));

        Button btnCancel = dialog.findViewById(R.id.cancel_button);
        btnCancel.setOnClickListener(new CancelPinClickListener(this, dialog));

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Opens the system contact editor with name and phone filled in. The intent has no new-task
     * flag, so context must be an Activity for startActivity.
     */
    void addContact(String name, String phone) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
        context.startActivity(intent);
    }

    // Deletes the messages of a chat or group, closes its chat head and refreshes the tabs
    void deleteConversation(String number, String groupId, int messageType) {
        // Any non-null group id, even an empty one, takes the group branch. messageType matters
        // only for one-to-one deletes.
        boolean hasGroupId = groupId != null;
        if (hasGroupId) {
            DataHelper.getInstance(context).deleteGroupMessagesByGroupIds(groupId);
        } else {
            DataHelper.getInstance(context).deleteMessagesByNumbers(number, messageType);
        }
        SharedPreferences prefs = context.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE);
        // The chat head is asked to close only when incoming-message visualization is on. The
        // setting counts as on when it was never stored.
        if (prefs.getBoolean("visualization_of_incoming_messages", true)) {
            Intent messagingHead = new Intent(context, ChatHeadService.class);
            messagingHead.putExtra("number", number);
            messagingHead.putExtra("group_id", groupId);
            messagingHead.putExtra("isCloseCommand", true);
            context.startService(messagingHead);
        }
        // A local broadcast on splash_intent, with an empty show_tab_notification extra, lets
        // receivers in the app react to the deletion.
        Intent smsThreadActivity = new Intent("splash_intent");
        smsThreadActivity.putExtra("show_tab_notification", "");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(smsThreadActivity);
        // The burn timer is keyed by group id for groups and by number otherwise. An existing
        // entry gets burnTime -1, and no entry is created when none exists.
        BurnEntry sessionRecord = new BurnEntry();
        sessionRecord.number = hasGroupId ? groupId : number;
        sessionRecord.burnTime = -1;
        if (DataHelper.getInstance(context).hasBurnTimerEntry(sessionRecord.number)) {
            DataHelper.getInstance(context).updateBurnTimerEntry(sessionRecord);
        }
    }

    /**
     * The id is passed as its decimal string, so 42 becomes "42".
     */
    void deleteBroadcastMessages(int broadcastId) {
        DataHelper.getInstance(context).deleteMessagesByBroadcastId(Integer.toString(broadcastId));
    }
}
