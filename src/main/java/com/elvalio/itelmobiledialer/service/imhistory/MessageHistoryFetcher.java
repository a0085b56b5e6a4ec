/*
 * Gathers history messages fetched from the server and writes them to the local database in one
 * pass. addMessage puts each message into a bucket by sender, recipient and time, drops repeated
 * message ids, and keeps every bucket sorted by its order value. processHistory then joins each
 * bucket's parts into its first part and turns that part into a MessageRow for the one-to-one or
 * group table. It skips rows already stored and starts attachment downloads whose callbacks later
 * correct the delivery status. All rows are inserted in two batches at the end, so every
 * addMessage call must come before processHistory.
 */
package com.elvalio.itelmobiledialer.service.imhistory;

import android.content.Context;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.util.AppContextHolder;
import com.elvalio.itelmobiledialer.util.FilePathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Collects fetched instant message history, merges split messages, downloads
 * media attachments and stores the messages in the local database.
 */
public final class MessageHistoryFetcher {
    int downloadedCount = 0;

    int failedCount = 0;

    /** Sort comparator that orders messages by their order value. */
    private java.util.Comparator<HistoryMessage> comparator = new MessageTimeComparator(this);

    String searchKey;

    String messageBody;

    String accountName;

    String groupName;

    boolean[] flags;

    /**
     * Represents a single historic message retrieved from the server.
     */
    final class HistoryMessage {
        /** Sender username. */
        String sender;
        /** Recipient. */
        String recipient;
        /** Message body (may contain file transfer metadata). */
        String content;
        /** Timestamp. */
        long time;
        /** Delivery status code from the server. */
        int status;
        /** Group id, "-1" for a one-to-one message. */
        String groupId;
        /** Unique message ID for deduplication. */
        String messageId;
        /** Extra metadata (e.g. "e2e=1" for end-to-end encryption). */
        String extraInfo;
        /** Edit count. */
        int editCount = 0;
        /**
         * Copied unchanged to MessageRow.serverTime, kept apart from the time field.
         */
        long serverTime = 0;
        /** Used for message order sorting. */
        int order = 0;
        int savedOrder = 0;
        int localStatus = -1;
        /** Local file path for downloaded media (empty until downloaded). */
        String filePath = "";
        /** Parts count of a multi-part message ("n/count" of its MULTI_PART attribute). */
        int retryCount;
        /** Send time of a scheduled (future) message. */
        long sentTime;
        /** TOTAL_PACKET_COUNT attribute of the message. */
        int mediaState;
    }

    /** Messages grouped by sender, recipient and time. */
    private java.util.LinkedHashMap<String, ArrayList<HistoryMessage>> conversations = new java.util.LinkedHashMap<String, ArrayList<HistoryMessage>>();
    /** Map from message id to message (for deduplication). */
    private java.util.HashMap<String, HistoryMessage> messagesByKey = new java.util.HashMap<String, HistoryMessage>();

    /**
     * Adds a message to the appropriate conversation bucket and deduplicates by message ID.
     *
     * @param line the historic message to add
     */
    public final void addMessage(HistoryMessage line) {
        // Parts of one split message share sender, recipient and time, so they land in one bucket;
        // for example, "u1" + "u2" + 5000 gives "u1u25000".
        String conversationKey = line.sender + line.recipient + line.time;
        // Duplicates are dropped by message id alone: a message whose id was already seen is
        // ignored, even if its bucket differs.
        if (!messagesByKey.containsKey(line.messageId)) {
            messagesByKey.put(line.messageId, line);

            if (!conversations.containsKey(conversationKey)) {
                conversations.put(conversationKey, new ArrayList<HistoryMessage>());
            }
            conversations.get(conversationKey).add(line);
            // Re-sorted after each insert, so index 0 holds the part with the lowest order value,
            // which processHistory treats as the head.
            java.util.Collections.sort(conversations.get(conversationKey), comparator);
        }
    }

    /**
     * Processes the fetched conversation history: downloads media files and
     * inserts all messages into the local database.
     *
     * @param activity the Android context
     * @param signalling the signalling provider
     */
    public final void processHistory(Context activity, com.elvalio.itelmobiledialer.signalling.SipProvider signalling) {
        // Rows are collected here and inserted only after every bucket has been handled.
        ArrayList<com.elvalio.itelmobiledialer.database.MessageRow> singleChatList = new ArrayList<com.elvalio.itelmobiledialer.database.MessageRow>();
        ArrayList<com.elvalio.itelmobiledialer.database.MessageRow> groupChatList = new ArrayList<com.elvalio.itelmobiledialer.database.MessageRow>();

        Iterator<Map.Entry<String, ArrayList<HistoryMessage>>> conversationIterator = conversations.entrySet().iterator();

        // Merge parts of long messages into the first part
        while (conversationIterator.hasNext()) {
            Map.Entry<String, ArrayList<HistoryMessage>> conversationMap = conversationIterator.next();
            // Parts 1..n are appended to part 0's content in sorted order, changing part 0 in
            // place; for example, parts "Hel" and "lo" leave part 0 as "Hello".
            for (int i = 0; i < conversationMap.getValue().size(); i++) {
                if (i == 0) {
                    continue;
                }

                conversationMap.getValue().get(0).content += conversationMap.getValue().get(i).content;
            }

            // Only part 0 is used from here on, and its groupId decides the table.
            boolean isSingleMessage = conversationMap.getValue().get(0).groupId.equals("-1");
            // A group id of "-1" marks a one-to-one message
            if (isSingleMessage) {
                HistoryMessage historyMessage = conversationMap.getValue().get(0);
                com.elvalio.itelmobiledialer.database.MessageRow account = null;

                // && binds tighter than ||, so the row is skipped when it is an encrypted message
                // sent by the stored username, or when it is a remote-file record whoever sent it.
                if (historyMessage.extraInfo != null && historyMessage.extraInfo.contains("e2e=1") &&
                    historyMessage.sender.equals(activity.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).getString("username", ""))
                    || (historyMessage.content.startsWith("_remoteFile_remoteCallID{{") && historyMessage.content.endsWith("}}"))) {
                    // Own end-to-end encrypted messages and remote file call records are skipped
                }
                else {
                    account = new com.elvalio.itelmobiledialer.database.MessageRow();
                    account.content = historyMessage.content;
                    account.serverTime = historyMessage.serverTime;
                    // The message id becomes callerId, the key the download callbacks later use to
                    // update this row.
                    account.callerId = historyMessage.messageId;
                    account.time = historyMessage.time;

                    if (historyMessage.extraInfo != null && historyMessage.extraInfo.contains("e2e=1"))
                        account.isEncrypted = 1;

                    // activity must be a DialerService, or this cast throws ClassCastException.
                    // Messages sent by the current user get messageType 0 and the recipient as
                    // number; others get 1 and the sender.
                    if (((com.elvalio.itelmobiledialer.service.DialerService) activity).getUsername().equals(historyMessage.sender)) {
                        account.number = historyMessage.recipient;
                        account.messageType = 0;
                    }
                    else {
                        account.number = historyMessage.sender;
                        account.messageType = 1;
                    }
                    account.readStatus = 0;
                    // Server status maps as 0→100, 1 or 2→200, 3→404, 4 or 5→3210 and 6→1000. Any
                    // other code leaves the MessageRow default. The group branch repeats this
                    // mapping and must stay in step.
                    switch (historyMessage.status) {
                        case 0:
                            account.deliveryStatus = 100;
                            break;
                        case 1:
                        case 2:
                            account.deliveryStatus = 200;
                            break;
                        case 3:
                            account.deliveryStatus = 404;
                            break;
                        case 4:
                        case 5:
                            account.deliveryStatus = 3210;
                            break;
                        case 6:
                            account.deliveryStatus = 1000;
                            break;
                        default: break;
                    }

                    // The edit count travels with the row, and the download callbacks pass it back
                    // when they set the status.
                    account.editCount = historyMessage.editCount;
                    account.isGroup = false;
                    account.filePath = historyMessage.filePath;
                    // A null groupId makes the download call below pass isGroup as false.
                    account.groupId = null;

                    System.out.println("IMHistoryFetchingUtil Single Chat Content: " + account.content + " Edit Count: " + account.editCount +
                                       " DeliveryStatus: " + account.deliveryStatus);

                    // Rows DataHelper already holds are dropped, so fetching the same history
                    // twice does not duplicate them.
                    if (DataHelper.getInstance(AppContextHolder.getInstance().getContext()).existsMessage(account)) {
                        account = null;
                    }
                    else if (historyMessage.content.startsWith("sendFILE:{{{") && historyMessage.content.endsWith("}}}")) {
                        // is2WayChat is set when the content contains ",fileType". It picks the
                        // target file, whether to download again and how mediaContent is filled.
                        boolean is2WayChat = historyMessage.content.contains(",fileType");
                        String filePath = FilePathUtils.extractUploadedPath(historyMessage.content);
                        File downloadFile;

                        // Without the flag the file comes from createReceivedMediaFile. With it,
                        // the name is resolved inside the internal received-media directory, which
                        // gives null if the name would leave that directory.
                        if (is2WayChat == false)
                            downloadFile = com.elvalio.itelmobiledialer.profile.ProfileManager.createReceivedMediaFile(filePath);
                        else
                            downloadFile = resolveInDirectory(com.elvalio.itelmobiledialer.profile.ProfileManager.getInternalReceivedMediaDirectory(activity), filePath);

                        // An is2WayChat file is downloaded every time, and any other file only
                        // when it is not on disk yet. A null file starts no download.
                        if (downloadFile != null && (is2WayChat || downloadFile.exists() == false)) {
                            // Captured before the row is overwritten with 1000 below, so the
                            // callback can restore the real status after the download.
                            short deliveryStatus = account.deliveryStatus;
                            // The stored username and password, empty strings if absent, are
                            // passed to the download call.
                            String username = activity.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).getString("username", "");
                            String authToken = activity.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).getString("password", "");

                            // Start downloading the attachment
                            new com.elvalio.itelmobiledialer.profile.ProfileManager((android.content.Context) activity).downloadFile
                                (com.elvalio.itelmobiledialer.profile.ProfileManager.uploadDownloadUrl, username, authToken,
                                 filePath, downloadFile, account.callerId, !android.text.TextUtils.isEmpty(account.groupId),
                                 new SingleChatDownloadCallback(this, signalling, deliveryStatus, account),
                                 signalling.getDialerService(), is2WayChat, is2WayChat ? 3 : 1);

                            // 1000 stays on the row until the callback replaces it with the
                            // captured status on success or with 404 on failure.
                            account.deliveryStatus = 1000;
                        }

                        // Set even when no download starts, so a file already on disk is still
                        // linked to the row.
                        if (downloadFile != null) {
                            account.filePath = downloadFile.getAbsolutePath();
                        }

                        // is2WayChat rows keep the whole attachment content as mediaContent;
                        // others get an empty string and are flagged as untyped files.
                        account.mediaContent = is2WayChat ? account.content : "";
                        account.isUntypedFile = !is2WayChat;
                    }
                }

                // Null here means the message was skipped or is already stored.
                if (account != null) {
                    singleChatList.add(account);
                }
            }
            else {
                HistoryMessage historyMessage = conversationMap.getValue().get(0);
                com.elvalio.itelmobiledialer.database.MessageRow account = null;
                // The check has an empty body. A group row is created locally and a group-info
                // query sent only when the message is not a remote-file record, the group id is
                // non-empty and no group with that id exists yet.
                if ((historyMessage.content.startsWith("_remoteFile_remoteCallID{{") && historyMessage.content.endsWith("}}")) || historyMessage.groupId.length() == 0 || DataHelper.getInstance(activity).hasGroup(historyMessage.groupId)) {}
                else {
                    DataHelper.getInstance(activity).createGroup(historyMessage.groupId, "", "", 0, "", 0, false);
                    signalling.sendGroupInfoQuery(historyMessage.groupId, 0);
                }

                // Group chats skip remote-file records without the encryption check used for
                // one-to-one messages.
                if ((historyMessage.content.startsWith("_remoteFile_remoteCallID{{") && historyMessage.content.endsWith("}}"))) {
                }
                else {
                    account = new com.elvalio.itelmobiledialer.database.MessageRow();
                    account.content = historyMessage.content;
                    account.serverTime = historyMessage.serverTime;
                    account.callerId = historyMessage.messageId;
                    account.time = historyMessage.time;

                    // For group rows the number is always the sender, whichever way the message
                    // went.
                    account.number = historyMessage.sender;

                    if (historyMessage.extraInfo != null && historyMessage.extraInfo.contains("e2e=1"))
                        account.isEncrypted = 1;

                    // The same DialerService cast as above: type 0 when the current user sent the
                    // message, else 1.
                    if (((com.elvalio.itelmobiledialer.service.DialerService) activity).getUsername().equals(historyMessage.sender)) {
                        account.messageType = 0;
                    }
                    else {
                        account.messageType = 1;
                    }
                    account.readStatus = 0;
                    switch (historyMessage.status) {
                        case 0:
                            account.deliveryStatus = 100;
                            break;
                        case 1:
                        case 2:
                            account.deliveryStatus = 200;
                            break;
                        case 3:
                            account.deliveryStatus = 404;
                            break;
                        case 4:
                        case 5:
                            account.deliveryStatus = 3210;
                            break;
                        case 6:
                            account.deliveryStatus = 1000;
                            break;
                        default: break;
                    }
                    account.editCount = historyMessage.editCount;
                    account.isGroup = true;
                    account.filePath = historyMessage.filePath;
                    // A message with an empty group id also reaches here and is stored with that
                    // empty id.
                    account.groupId = historyMessage.groupId;

                    System.out.println("IMHistoryFetchingUtil Group Chat Content: " + account.content + " Edit Count: " + account.editCount +
                                       " delivery Status: " + account.deliveryStatus);

                    // Group rows are checked against the group table through existsGroupMessage.
                    if (DataHelper.getInstance(AppContextHolder.getInstance().getContext()).existsGroupMessage(account)) {
                        account = null;
                    }
                    else if (historyMessage.content.startsWith("sendFILE:{{{") && historyMessage.content.endsWith("}}}")) {
                        boolean is2WayChat = historyMessage.content.contains(",fileType");
                        String filePath = FilePathUtils.extractUploadedPath(historyMessage.content);
                        File downloadFile;

                        if (is2WayChat == false) {
                            downloadFile = com.elvalio.itelmobiledialer.profile.ProfileManager.createReceivedMediaFile(filePath);
                        }
                        else {
                            downloadFile = resolveInDirectory(com.elvalio.itelmobiledialer.profile.ProfileManager.getInternalReceivedMediaDirectory(activity), filePath);
                        }

                        // The same download rule as the one-to-one branch;
                        // GroupChatDownloadCallback receives the status captured on the next line.
                        if (downloadFile != null && (is2WayChat || downloadFile.exists() == false)) {
                            short status = account.deliveryStatus;
                            String username = activity.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).getString("username", "");
                            String authToken = activity.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).getString("password", "");

                            // Start downloading the attachment
                            new com.elvalio.itelmobiledialer.profile.ProfileManager((android.content.Context) activity).downloadFile
                                (com.elvalio.itelmobiledialer.profile.ProfileManager.uploadDownloadUrl, username, authToken,
                                 filePath, downloadFile, account.callerId, !android.text.TextUtils.isEmpty(account.groupId),
                                 new GroupChatDownloadCallback(this, status, signalling, account),
                                 signalling.getDialerService(), is2WayChat, is2WayChat ? 3 : 1);
                            account.deliveryStatus = 1000;
                        }

                        // Linked whether or not a download started.
                        if (downloadFile != null)
                            account.filePath = downloadFile.getAbsolutePath();

                        account.mediaContent = is2WayChat ? account.content : "";
                        account.isUntypedFile = !is2WayChat;
                    }
                }

                if (account != null) {
                    groupChatList.add(account);
                }
            }
        }

        // All history messages collected. Now save all at once
        DataHelper.getInstance(activity).insertMessages(singleChatList);
        // Group rows go in a separate batch after the one-to-one rows.
        DataHelper.getInstance(activity).insertGroupMessages(groupChatList);
    }

    /** Returns the file for the given name inside the directory, or null if it would lie outside it. */
    private static File resolveInDirectory(File directory, String name) {
        // new File joins the name under the directory, and canonical paths then resolve ".." and
        // links before the comparison.
        File file = new File(directory, name);
        try {
            String basePath = directory.getCanonicalPath();
            // The separator is appended so a sibling such as /m/media2/x does not pass as inside
            // /m/media. For example, the name "../a" in /m/media becomes /m/a and gives null.
            if (file.getCanonicalPath().startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
                return file;
            }
        }
        catch (java.io.IOException e) {
            // An I/O failure while resolving falls through to null.
            e.printStackTrace();
        }
        return null;
    }
}
