/*
 * Holds the chat window's message selection in static fields and runs the bulk actions on it:
 * copy, delete, share, forward, resend, send as SMS and open. toggleSelection and clearSelection
 * keep hasSelection in step with the list and call the registered Refreshable, so
 * setSelectionListener must be called before either of them. For deletion, deleteSelected picks a
 * dialog, and the listener classes in this package then read selectedMessages and call
 * clearSelection. Share, forward, SMS and open clear the selection themselves; copy and resend
 * leave it in place.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.cache;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.elvalio.itelmobiledialer.ims.ForwardMessageActivity;
import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;
import com.elvalio.itelmobiledialer.ims.chatWindow.MessageOpener;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.CallTypeParser;
import com.elvalio.itelmobiledialer.ims.chatWindow.interfaces.Refreshable;
import com.elvalio.itelmobiledialer.ims.chatWindow.messageSender.MessageSender;
import com.elvalio.itelmobiledialer.ims.chatWindow.messageSender.SmsSender;
import com.elvalio.itelmobiledialer.ims.mimeType.MimeType;
import com.elvalio.itelmobiledialer.util.GenericFileProvider;
import com.elvalio.itelmobiledialer.util.AppContextHolder;
import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.pbxdialer.R;

import java.io.File;
import java.util.ArrayList;

public final class MessageSelection {
    /**
     * True exactly when selectedMessages is non-empty, as long as the list is only changed through
     * toggleSelection and clearSelection.
     */
    public static boolean hasSelection;
    private static Refreshable selectionListener;
    /**
     * Package-private so the dialog listeners can iterate it directly when deleting.
     */
    static ArrayList<ChatMessage> selectedMessages = new ArrayList<>();

    /**
     * Adds the message if it is absent and removes it if present, using ChatMessage equality
     * through ArrayList.contains and remove; toggling the same message twice leaves it unselected.
     */
    public static void toggleSelection(ChatMessage message) {

        if (selectedMessages.contains(message)) {
            selectedMessages.remove(message);
        } else {
            selectedMessages.add(message);
        }

        hasSelection = selectedMessages.size() > 0;

        // refresh is called on the stored listener without a check, so setSelectionListener must
        // have been called first.
        selectionListener.refresh();
    }

    /**
     * Returns the live list, not a copy; changes made through it bypass hasSelection and the
     * listener.
     */
    public static ArrayList<ChatMessage> getSelectedMessages() {
        return selectedMessages;
    }

    public static int getSelectedCount() {
        return selectedMessages.size();
    }


    public static boolean isSelected(ChatMessage messageInfo) {
        return selectedMessages.contains(messageInfo);
    }

    public static void setSelectionListener(Refreshable refreshable) {

        selectionListener = refreshable;
    }

    public static void clearSelection() {
        selectedMessages.clear();
        hasSelection = false;
        selectionListener.refresh();
    }

    /**
     * Joins the text of the selected messages, one per line, and puts the result on the clipboard
     * as plain text.
     */
    public static void copySelectedText(Activity activity) {
        ClipboardManager clipboardManager
                = (ClipboardManager) activity
                .getSystemService(activity.CLIPBOARD_SERVICE);

        StringBuilder conjuctionString = new StringBuilder();

        for (ChatMessage messageInfo : selectedMessages) {

            // The first message that is neither Text nor Link shows a toast and stops the loop,
            // while the text gathered so far is still copied. For example, with [Text "a", Image,
            // Text "b"], only "a\n" is copied.
            if (messageInfo.mimeType != MimeType.Text && messageInfo.mimeType != MimeType.Link) {
                ToastUtil.show(
                        ResourceHelper.getString(R.string.cannotBeCopied));
                break;
            } else {

                // This keeps only the part after the "}:::{" marker. For example,
                // "_SMS_INFO_{{x}:::{hi}}" becomes "}:::{hi}}" after the substring, and then "hi"
                // once both markers are removed.
                if (messageInfo.content.startsWith("_SMS_INFO_{{")) {

                    String content = messageInfo.content;

                    conjuctionString.append(
                            content.substring(
                                    content.indexOf("}:::{"))
                                    .replace("}:::{", "")
                                    .replace("}}", ""));

                } else {

                    conjuctionString.append(messageInfo.content);
                }

                conjuctionString.append("\n");
            }
        }

        // A result that is only newlines or spaces counts as nothing to copy.
        if (conjuctionString.toString().trim().length() > 0) {
            ClipData clip = ClipData.newPlainText("ChatWindowClipData", conjuctionString.toString());

            if (clipboardManager != null && clip != null) {

                clipboardManager.setPrimaryClip(clip);
                ToastUtil.show(
                        ResourceHelper.getString(R.string.text_copied_to_clipboard)
                );
            }
        } else {
            ToastUtil.show(
                    ResourceHelper.getString(R.string.nothingToCopy));
        }

    }

    public static void deleteSelected(final Activity activity) {

        // Only a lone selection is offered delete-for-everyone; an empty selection or two or more
        // messages go straight to the local confirmation.
        if (selectedMessages.size() == 1) {

            //check there is pending messages
            boolean withDeleteForEveryone = true;

            for (ChatMessage messageInfo : selectedMessages) {
                // Status 1 or 4 withholds the everyone option. This is the same test that
                // hasPendingMessages applies.
                if (messageInfo.status == 1
                        || messageInfo.status == 4) {
                    withDeleteForEveryone = false;
                    break;
                }
            }

            if (!withDeleteForEveryone) {

                showDeleteConfirmation(activity);
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle((ResourceHelper.getString(R.string.delete_message)));
            // Positive opens a second confirmation through DeleteForEveryoneDialogListener;
            // negative reopens showDeleteConfirmation through DeleteForMeDialogListener.
            builder.setPositiveButton(ResourceHelper.getString(R.string.delete_for_everyone),
                    new DeleteForEveryoneDialogListener(activity));
            builder.setNegativeButton(ResourceHelper.getString(R.string.delete_for_myself),
                    new DeleteForMeDialogListener(activity));
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        } else {
            showDeleteConfirmation(activity);
        }
    }

    /**
     * Yes runs DeleteLocallyListener, which deletes files and passes ids to a repository; No runs
     * CancelDeleteListener, which only clears the selection.
     */
    static void showDeleteConfirmation(Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle((ResourceHelper.getString(R.string.delete_message)));
        builder.setMessage(ResourceHelper.getString(R.string.aryYouSureToDeleteSelectedMessages));
        builder.setPositiveButton(
                ResourceHelper.getString(R.string.yes_button),
                new DeleteLocallyListener());
        builder.setNegativeButton(
                ResourceHelper.getString(R.string.no_button),
                new CancelDeleteListener());
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Returns false for an empty selection.
     */
    public static boolean hasNonTextOrLinkContent() {

        for (ChatMessage messageInfo : selectedMessages) {
            if (messageInfo.mimeType != MimeType.Text && messageInfo.mimeType != MimeType.Link)
                return true;
        }

        return false;
    }

    /**
     * Returns true for any mimeType outside Text, Video, Image and Audio, so a Link message also
     * counts.
     */
    public static boolean hasDocumentOrContact() {

        for (ChatMessage messageInfo : selectedMessages) {
            if (
                    messageInfo.mimeType != MimeType.Text
                            && messageInfo.mimeType != MimeType.Video
                            && messageInfo.mimeType != MimeType.Image
                            && messageInfo.mimeType != MimeType.Audio
            ) {

                return true;
            }

        }

        return false;
    }

    /**
     * Text messages are joined into the share text, one per line; every other type is attached as
     * a content URI, but only if its file exists. Messages whose file is missing are skipped
     * without notice.
     */
    public static void shareSelected(
            Activity activity
    ) {

        StringBuilder conjuctionString = new StringBuilder();

        ArrayList<Uri> attachments = new ArrayList<>();

        for (ChatMessage messageInfo : selectedMessages) {

            if (messageInfo.mimeType == MimeType.Text) {

                conjuctionString.append(messageInfo.content);

                conjuctionString.append("\n");
            } else {
                // Non-Text messages must have a non-null filePath, because the File constructor
                // rejects null.
                File file = new File(messageInfo.filePath);

                if (file.exists()) {

                    // The provider authority is the running package name plus a fixed suffix.
                    String POSTFIX_PROVIDER = ".my.package.name.provider";
                    String authority = AppContextHolder.getInstance().getContext().getPackageName() + POSTFIX_PROVIDER;

                    Uri uri
                            = GenericFileProvider.getUriForFile(
                            AppContextHolder
                                    .getInstance()
                                    .getContext(),
                            authority,
                            file);

                    attachments.add(uri);

                }
            }

        }

        Intent intent;

        if (attachments.size() > 0) {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
            intent.setType("*/*");
        } else {

            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
        }

        intent.putExtra(Intent.EXTRA_TEXT, conjuctionString.toString());

        activity.startActivity(Intent.createChooser(intent,
                ResourceHelper.getString(R.string.share_via)));
        // The selection is cleared as soon as the chooser has been started, not after a target is
        // picked.
        clearSelection();

    }

    /**
     * Passes the selected message ids as a String array, plus the group flag, to
     * ForwardMessageActivity. An empty selection only shows a toast, and the selection is cleared
     * in both cases.
     */
    public static void forwardSelected(Activity activity, boolean isGroupMessage) {

        ArrayList<String> forwardedMessages = new ArrayList<>();

        for (ChatMessage messageInfo : selectedMessages) {
            forwardedMessages.add(messageInfo.messageId);
        }

        if (forwardedMessages.size() == 0) {
            ToastUtil.show(activity.getString(R.string.nothingToCopy));
        } else {

            Intent intent = new Intent(activity, ForwardMessageActivity.class);
            Log.w("forward", "forwarding1 " + System.currentTimeMillis());
            String[] strings = forwardedMessages.toArray(new String[forwardedMessages.size()]);
            Log.w("forward", "forwarding2 " + System.currentTimeMillis());
            intent.putExtra("KEY_FORWARDED_MESSAGES", strings);
            Log.w("forward", "forwarding3 " + System.currentTimeMillis());
            intent.putExtra("KEY_IS_GROUP_MESSAGE", isGroupMessage);
            Log.w("forward", "forwarding4 " + System.currentTimeMillis());
            activity.startActivity(intent);
            Log.w("forward", "forwarding5 " + System.currentTimeMillis());
        }

        clearSelection();

    }

    /**
     * Re-sends each selected message to the given destination according to its mimeType. Images
     * with a caption, and every type not named below (Text, Link and any other), go through the
     * MessageSender singleton. Images without a caption, Video, Audio, Document and Contact go
     * through SmsSender.sendFile. The selection is not cleared.
     */
    public static void resendSelected(
            String destination,
            boolean isGroup, boolean isIMS) {

        for (ChatMessage message : selectedMessages) {

            if (message.mimeType == MimeType.Image) {

                // The caption comes from parsing content, not from the ChatMessage caption field.
                String caption = CallTypeParser.extractCaption(message.content);

                if (!TextUtils.isEmpty(caption)) {
                    //with caption

                    String localPath = message.filePath;


                    // Saves the singleton's current builder, installs a temporary one for this
                    // destination with ext set to false, sends, and then reinstalls the saved
                    // builder so that the singleton is left configured as it was.
                    MessageSender.MessageRequestBuilder postTextBuilder = MessageSender
                            .getInstance()
                            .getBuilder();

                    MessageSender.MessageRequestBuilder postMediaBuilder = MessageSender.getInstance().newBuilder()
                            .setIms(isIMS)
                            .setGroup(isGroup)
                            .setExt(false)
                            .setDestination(destination);

                    MessageSender
                            .getInstance()
                            .setBuilder(postMediaBuilder);

                    MessageSender.getInstance().sendMediaWithCaption(localPath, caption);


                    MessageSender.
                            getInstance()
                            .setBuilder(postTextBuilder);

                } else {

                    SmsSender.sendFile(
                            message.filePath,
                            destination,
                            isGroup, isIMS);
                }

            } else if (message.mimeType == MimeType.Video
                    || message.mimeType == MimeType.Audio) {

                SmsSender.sendFile(
                        message.filePath,
                        destination,
                        isGroup, isIMS);

            } else if (message.mimeType == MimeType.Document
                    || message.mimeType == MimeType.Contact
            ) {

                SmsSender.sendFile(
                        message.filePath,
                        destination,
                        isGroup, isIMS);

            } else {

                String text = message.content;

                MessageSender.MessageRequestBuilder postTextBuilder = MessageSender
                        .getInstance()
                        .getBuilder();

                MessageSender.MessageRequestBuilder postMediaBuilder = MessageSender.getInstance().newBuilder()
                        .setIms(isIMS)
                        .setGroup(isGroup)
                        .setExt(false)
                        .setDestination(destination);

                MessageSender
                        .getInstance()
                        .setBuilder(postMediaBuilder);

                MessageSender.getInstance().sendText(text);


                MessageSender.
                        getInstance()
                        .setBuilder(postTextBuilder);

            }

        }
    }

    /**
     * Only Text messages are sent as SMS; every other type is skipped without notice before the
     * selection is cleared.
     */
    public static void sendSelectedAsSms(String destination,
                                         boolean isGroup) {

        for (ChatMessage messageInfo : selectedMessages) {

            if (messageInfo.mimeType == MimeType.Text) {

                SmsSender
                        .sendSMS(
                                messageInfo.content,
                                destination,
                                isGroup);
            }
        }
        clearSelection();
    }

    /**
     * Unlike hasNonTextOrLinkContent, this counts Link messages as non-text.
     */
    public static boolean hasNonTextMessage() {

        for (ChatMessage messageInfo : selectedMessages) {

            if (messageInfo.mimeType != MimeType.Text) {

                return true;
            }
        }

        return false;
    }

    /**
     * Requires exactly one selected message. A fileSize above 0 opens it as a file, otherwise as a
     * message. Zero or several messages show an error toast, and the selection is cleared in every
     * case.
     */
    public static void openSelectedMessage(Activity activity) {

        if (selectedMessages.size() == 1) {

            ChatMessage messageInfo = selectedMessages.get(0);

            if (messageInfo.fileSize > 0) {

                MessageOpener.openFile(
                        activity,
                        messageInfo
                );
            } else {

                MessageOpener.openMessage(
                        activity,
                        messageInfo
                );
            }
        } else {

            ToastUtil.show(
                    ResourceHelper.getString(R.string.something_went_wrong));
        }

        clearSelection();
    }

    public static boolean hasPendingMessages() {

        for (ChatMessage messageInfo : selectedMessages) {
            if (messageInfo.status == 1
                    || messageInfo.status == 4) {
                return true;
            }
        }

        return false;
    }

    public static boolean hasCaption() {

        for (ChatMessage messageInfo : selectedMessages) {
            // The literal string "null" is treated as no caption, the same as empty or null.
            if (!TextUtils.isEmpty(messageInfo.caption) && !"null".equals(messageInfo.caption)) {
                return true;
            }
        }

        return false;
    }

    public static boolean containsSmsInfo() {

        for (ChatMessage messageInfo : selectedMessages) {
            // Uses the same prefix that copySelectedText strips, and it requires content to be
            // non-null.
            if (messageInfo.content.startsWith("_SMS_INFO_{{")) {
                return true;
            }
        }

        return false;
    }
}
