/*
 * Queues, sends and receives SIP instant messages for the dialer. Outgoing text is either diverted
 * into a zipped attachment upload, when it is long or otherwise flagged, or split into SIP MESSAGE
 * parts. Those parts are stored as outgoing message parts and put in a queue keyed by call ID.
 * Incoming raw SIP text goes through parseMessage, which reads the headers, decrypts the body,
 * stores the parts and updates the queued entry for that call ID. A background ProcessorThread
 * walks the queue and resends each entry not yet marked successful through sendSipMessage; answers
 * parsed later close entries, and an idle pass saves the queue and multipart state to private
 * files. parseMessage works in three shared scratch buffers, and both it and sendSipMessage hold
 * the instance lock.
 */
package com.elvalio.itelmobiledialer.newMessaging;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.elvalio.itelmobiledialer.data.UserSession;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.database.MessagePart;
import com.elvalio.itelmobiledialer.e2eencryption.End2EndEncryption;
import com.elvalio.itelmobiledialer.e2eencryption.E2ESessionState;
import com.elvalio.itelmobiledialer.e2eencryption.KeyBundle;
import com.elvalio.itelmobiledialer.ims.message.MessageRecord;
import com.elvalio.itelmobiledialer.newMessaging.Message.MessageStatus;
import com.elvalio.itelmobiledialer.newMessaging.Message.MessageType;
import com.elvalio.itelmobiledialer.profile.ProfileManager;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.service.FileMessageHelper;
import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.taskmanagement.TaskMessageHandler;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.DialerUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class that handles sending and receiving of messages
 *
 */
public final class MessageProcessor
{
    /**
     * Shared instance handed out by getInstance. It is set by the first call and returned
     * unchanged by every later call.
     */
    static MessageProcessor instance;
    /**
     * Loop flag for ProcessorThread.run. It is volatile because startProcessorThread and
     * stopProcessing write it on caller threads while the worker reads it on every pass. Clearing
     * it and then interrupting the thread is what ends the loop.
     */
    private volatile boolean running = false;
    /**
     * Current worker. startProcessorThread replaces it when it is missing or has ended, and
     * enqueueMessage interrupts it to cut its sleep short.
     */
    private ProcessorThread processorThread;
    /**
     * Source of CSeq numbers. It is pre-incremented for every built or created message, so the
     * first one is 1. It is not saved with the queue, so after a restart numbering begins again at
     * 1 while reloaded entries keep their old numbers.
     */
    private int sequenceCounter;
    private SipProvider signalling;
    private Context context;
    /**
     * Reassembly state for incoming multipart messages, handled by the shared Timestamp value. It
     * is serialized alongside the queue so that partial messages survive a restart.
     */
    private MultiPartMessages multiPartMessages;
    /**
     * Pending and closed SIP exchanges keyed by call ID. There is one entry per call ID, so a
     * newer message with the same ID replaces the older one. The worker reads it while other
     * threads add to it, which is why a freshly created map is wrapped as synchronized.
     */
    private Map<String, Message> messageQueue;
    /**
     * Count kept by hand in enqueueMessage, which adjusts it on replace, eviction and insert. It
     * is compared with maxQueueSize to decide when successful entries are evicted.
     */
    private int queueSize;
    /**
     * Soft capacity shared across instances. It starts at 500, the constructor raises it to a
     * larger reloaded queue, and enqueueMessage resets it after evictions. The queue may therefore
     * grow past it when no entry can be dropped.
     */
    private static int maxQueueSize = 500;

    /**
     * Wires the context and SIP provider, restores the saved queue and multipart state, and
     * prepares a worker thread without starting it. start, or any later call that goes through
     * startProcessorThread, gets processing going.
     */
    private MessageProcessor(Context context, SipProvider signalling)
    {
        this.context = context;
        // Created before loadQueue so that an empty reassembly map remains when the saved file is
        // absent or unreadable.
        multiPartMessages = new MultiPartMessages();
        this.signalling = signalling;
        loadQueue();
        Log.i("MultipartTest", "Retrieved Size:" + multiPartMessages.map.size());

        // loadQueue leaves messageQueue null when no saved queue could be read, as on a first run,
        // so a fresh synchronized map takes its place.
        if (messageQueue == null)
        {
            messageQueue = Collections.synchronizedMap(new HashMap<String, Message>());
        }
        queueSize = messageQueue.size();
        // Example: a saved queue of 620 entries sets both queueSize and maxQueueSize to 620. The
        // next new call ID then finds 620 >= 620 and evicts successful entries until fewer than
        // 500 remain, or until none are left to drop.
        if(queueSize>maxQueueSize)
        {
            maxQueueSize = queueSize;
        }
        // This thread is never started as built. startProcessorThread sees that it is not alive
        // and starts a new ProcessorThread in its place.
        processorThread = new ProcessorThread();
    }

    /**
     * Singleton implementation of MessageProcessor
     *
     * @param context
     *            The application context
     * @return The unique instance of MessageProcessor
     */
    public static MessageProcessor getInstance(Context context, SipProvider signalling)
    {
        // Lazy singleton. Only the first call's context and provider are used; later calls return
        // the same object and ignore their arguments.
        if (instance == null)
        {
            instance = new MessageProcessor(context, signalling);
            instance.loadQueue();
        }

        return instance;
    }

    /**
     * Starts the worker when it is not running; otherwise it interrupts the worker's sleep so it
     * makes an immediate pass over the queue.
     */
    public final void start()
    {
        startProcessorThread();
    }

    /**
     * Restores both maps from the private files written by saveQueue, using Java object
     * serialization. Each file is read on its own, and a failed or absent read is only logged,
     * leaving that field as it was. The constructor supplies the defaults for that case.
     */
    @SuppressWarnings("unchecked")
    private void loadQueue()
    {
        try
        {
            // The unchecked cast trusts that the file holds the map saveQueue wrote. A file
            // holding some other type fails the cast, which is caught by the general catch below.
            ObjectInputStream ois = new ObjectInputStream(context.openFileInput("MSG_QUEUE.txt"));
            messageQueue = (Map<String, Message>) ois.readObject();
            ois.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            // Read separately from the queue file, so a broken multipart file does not discard a
            // good queue, and the reverse.
            ObjectInputStream ois = new ObjectInputStream(context.openFileInput("MULTIPART_MESSAGE_MAP.txt"));
            multiPartMessages = (MultiPartMessages) ois.readObject();
            ois.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Stores the message queue to a file
     */
    public final void saveQueue()
    {
        // Writes the queue and the multipart map to two separate files so that a failure on one
        // does not stop the other. Mode 0 is Context.MODE_PRIVATE, which replaces earlier
        // contents. It is called when the worker finds nothing pending and when processing stops.
        try
        {
            ObjectOutputStream oos = new ObjectOutputStream(context.openFileOutput("MSG_QUEUE.txt", 0));
            oos.writeObject(messageQueue);
            oos.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try {
            ObjectOutputStream oos = new ObjectOutputStream(context.openFileOutput("MULTIPART_MESSAGE_MAP.txt", 0));
            oos.writeObject(multiPartMessages);
            oos.close();
            Log.i("MultipartTest", "Write Size:" + multiPartMessages.map.size());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Method responsible for forming a message to be sent. A regular message is usually less or equal to 200
     * characters
     *
     * @param from
     *            Recipient's username
     * @param body
     *            The message body
     * @param isGroup
     *            true if a group message, false otherwise
     */
    public final void sendMessage(String from, String body, boolean isGroup, String filePath, long burnTime, int isE2E, int isConfideChat, ByteArray orgMsg, String msgOriginator, String qcid, String mimeType)
    {
        // from becomes each part's user and, for a group, its group ID. The call passes edit count
        // 0 and FORGT flag 1, and leaves callID empty so the builder creates a fresh call ID.
        dispatchMessage(IMType.RegularMessage, from, "", body, 0, 0, 0, 0, (short) 1, isGroup, filePath, burnTime, isE2E, isConfideChat, 0, orgMsg, msgOriginator, qcid, mimeType);
    }

    /**
     * Method responsible for forming an edit message. An edit message can be of any size
     *
     * @param from
     *            Recipient's username
     * @param body
     *            The message body
     * @param callID
     *            The call ID of the target message
     * @param timestamp
     *            Timestamp of message
     * @param editCount
     *            The edit count
     * @param isGroup
     *            true if a group message, false otherwise
     */
    public final void sendEditMessage(String from, String body, String callID, long timestamp, int editCount, boolean isGroup, int isE2E, String filePath)
    {
        // Reuses the target's callID so that the edit parts replace the parts with the same
        // suffix. An editCount of -1 is the delete form: dispatchMessage then skips local part
        // storage, and buildEditMessages clears the stored parts when the count did not shrink.
        dispatchMessage(IMType.EditMessage, from, callID, body, timestamp, 0, 0, 0, (short) 1, isGroup, filePath, 0, isE2E, 0, editCount, null, null, null, null);
    }

    /**
     * Method responsible for forming a future message. A regular message is usually less or equal to 200
     * characters
     *
     * @param from
     *            Recipient's username
     * @param body
     *            The message body
     * @param futureTimestamp
     *            The future timestamp of the message
     * @param isGroup
     *            true if a group message, false otherwise
     */
    public final void sendFutureMessage(String from, String body, long futureTimestamp, boolean isGroup, short forgt, long burnTime, int isE2E)
    {
        // The schedule goes into dispatchMessage's futureTimestamp slot. forgt travels through to
        // the FORGT field of X-iTelInfo, and no file path or quote fields are carried.
        dispatchMessage(IMType.FutureMessage, from, "", body, 0, futureTimestamp, 0, 0, forgt, isGroup, null, burnTime, isE2E, 0, 0, null, null, null, null);
    }

    /**
     * Method responsible for forming a future edit message. A future edit message can be of any size
     *
     * @param from
     *            Recipient's username
     * @param body
     *            The message body
     * @param callID
     *            The call ID of the target message
     * @param futureTimestamp
     *            The future timestamp of the message
     * @param oldTimestamp
     *            The original timestamp of the message
     * @param editCount
     *            The edit count
     * @param isGroup
     *            true if a group message, false otherwise
     */
    public final void sendFutureEditMessage(String from, String body, String callID, long futureTimestamp, long oldTimestamp, int editCount, boolean isGroup, short forgt, int isE2E)
    {
        // The slot mapping matters here: futureTimestamp lands in dispatchMessage's
        // futureTimestamp2 and oldTimestamp in futureTimestamp3. These later become each part's
        // send-in-future time and its old timestamp.
        dispatchMessage(IMType.FutureEditMessage, from, callID, body, 0, 0, futureTimestamp, oldTimestamp, forgt, isGroup, null, 0, isE2E, 0, editCount, null, null, null, null);
    }

    public final void sendFutureFileMessage(String from, String body, long time, boolean isGroup, String filePath, int isE2E)
    {
        // The scheduled time travels in the plain timestamp slot and becomes each part's
        // send-in-future time in buildFutureFileMessages. This type never takes the diversion
        // path.
        dispatchMessage(IMType.FutureFileMessage, from, "", body, time, 0, 0, 0, (short) 1, isGroup, filePath, 0, isE2E, 0, 0, null, null, null, null);
    }

    /**
     * Single path for all outgoing text. Diverted bodies are zipped, uploaded and recorded through
     * FileMessageHelper, and nothing is queued or sent as SIP here. Other bodies are split by the
     * builder for their type, queued part by part, stored as outgoing rows, reported once as a
     * joined message to SipProvider, and the worker is started. The four timestamp slots mean
     * different things for each caller, as the send methods show.
     */
    private void dispatchMessage(IMType messageType, String from, String callID, String body, long timestamp, long futureTimestamp, long futureTimestamp2, long futureTimestamp3, short forgt, boolean isGroup, String filePath, long burnTime, int isE2E, int isConfideChat, int editCount, ByteArray orgMsg,
                                 String msgOriginator, String qcid, String mimeType)
    {
        boolean diversion = false;
        // This measures bytes in the platform default charset, not characters. For example, 70
        // characters of a three-byte script already come to 210 bytes and divert.
        if (body.getBytes().length > 200) {
            diversion = true;
        }
        // The clauses are joined with ||, and && binds tighter. RegularMessage diverts on a body
        // over 200 bytes (through the second clause even in confide chat), on a task body only
        // outside confide chat, or when DataHelper already has a long message for the empty callID
        // and there is no file path. FutureMessage diverts only on size. FutureEditMessage diverts
        // on size, or on an existing long message without a file path, unless editCount is -1.
        // EditMessage and FutureFileMessage never divert.
        boolean doDiversion = (messageType == IMType.RegularMessage) && (diversion || TaskMessageHandler.isTaskMessage(body)) && isConfideChat == 0;
        doDiversion = doDiversion || (messageType == IMType.RegularMessage) && (DataHelper.getInstance(context).hasLongMessage(callID, isGroup) && TextUtils.isEmpty(filePath) || diversion) && editCount != -1;
        doDiversion = doDiversion || (messageType == IMType.FutureMessage) && diversion;
        doDiversion = doDiversion || (messageType == IMType.FutureEditMessage) && (DataHelper.getInstance(context).hasLongMessage(callID, isGroup) && TextUtils.isEmpty(filePath) || diversion) && editCount != -1;
        if (doDiversion) {
            MessageRecord message = new MessageRecord();
            // cms is the adjusted send time, the device clock plus UserSession's adjustment, used
            // for new messages. For edits it stays 0 and the caller's timestamps are used instead.
            Long cms = 0L;
            if (messageType == IMType.RegularMessage || messageType == IMType.FutureMessage) {
                cms = System.currentTimeMillis() + UserSession.getTimeAdjustment();
            }

            // New messages get a fresh call ID prefix with no two-digit part suffix, since a
            // diverted body is never split. Edits keep the call ID of the message they change.
            String rmriid = callID;
            if (messageType == IMType.RegularMessage || messageType == IMType.FutureMessage) {
                rmriid = generateCallIdPrefix(signalling.getUserName());
            }
            // The whole body is written once into a zip named after the current milliseconds. The
            // returned value is passed to both the upload and the saved record.
            String serverXid = FileMessageHelper.writeTextZip(context, String.valueOf(System.currentTimeMillis()), body);

            // orgMsg, msgOriginator, qcid and mimeType are kept only for RegularMessage. The other
            // diverted types drop them before the record is built.
            if (messageType ==  IMType.FutureMessage || messageType ==  IMType.FutureEditMessage
                    || messageType ==  IMType.EditMessage) {
                orgMsg = null;
                msgOriginator = null;
                qcid = null;
                mimeType = null;
            }

            message.setRecipient(from).setSender(body).setDelivered(isGroup).setReference(serverXid).setPartCount(isE2E)
                    .setState(isConfideChat).setBody(orgMsg).setContentType(msgOriginator).setContentId(qcid)
                    .setFileName(mimeType).setCallId(rmriid).clearPendingTag(null);
            // Record time by type: new messages use cms, an edit keeps the timestamp it was given,
            // and a future edit uses futureTimestamp3, the old timestamp from
            // sendFutureEditMessage.
            if (messageType == IMType.RegularMessage || messageType == IMType.FutureMessage) {
                message.setTimestamp(cms);
            } else if (messageType == IMType.EditMessage) {
                message.setTimestamp(timestamp);
            } else if (messageType == IMType.FutureEditMessage) {
                message.setTimestamp(futureTimestamp3);
            }

            // Burn time applies to new messages only; both kinds of edit carry -1.
            if (messageType == IMType.RegularMessage || messageType == IMType.FutureMessage) {
                message.setExpiry(burnTime);
            } else if (messageType == IMType.EditMessage || messageType == IMType.FutureEditMessage) {
                message.setExpiry(-1L);
            }

            // Edits also carry their edit count, and the future types carry their scheduled time,
            // on the record.
            if (messageType == IMType.EditMessage || messageType == IMType.FutureEditMessage) {
                message.setRetryCount(editCount);
            }
            if (messageType == IMType.FutureMessage || messageType == IMType.FutureEditMessage) {
                message.setFileSize(futureTimestamp);
            }
            if (TaskMessageHandler.isTaskMessage(body)) {
                message.markSent();
            }
            new ProfileManager(signalling.getDialerService());
            DialerService service = signalling.getDialerService();
            String uploadUrl = ProfileManager.uploadDownloadUrl;
            UserSession.getUsername();
            UserSession.getPassword();
            // The upload takes the user and the group in separate slots. For a group, from goes in
            // the second slot and the first is empty; for a one-to-one chat it is the other way
            // round. The isE2E flag is sent as text.
            ProfileManager.uploadAttachment(service, isGroup ? "" : from, isGroup ? from : "", serverXid, "", rmriid, String.valueOf(isE2E),
                    signalling.getDialerService(), message);
            // The local record gets cms for a new message and the given timestamp for an edit. The
            // final argument is 0 for these two types, while the future types below pass their
            // scheduled time.
            if (messageType == IMType.RegularMessage || messageType == IMType.EditMessage) {
                UserSession.getUsername();
                FileMessageHelper.saveMessageRecord(rmriid, serverXid, isGroup ? "" : from, isGroup ? from : "", isE2E, context, isGroup, body, messageType == IMType.RegularMessage ? cms : timestamp, 0);
            }
            // FutureMessage saves cms and futureTimestamp. FutureEditMessage saves the old
            // timestamp (futureTimestamp3) and the schedule (futureTimestamp2).
            if (messageType == IMType.FutureMessage || messageType == IMType.FutureEditMessage) {
                UserSession.getUsername();
                FileMessageHelper.saveMessageRecord(rmriid, serverXid, isGroup ? "" : from, isGroup ? from : "", isE2E, context, isGroup, body, messageType == IMType.FutureMessage ? cms : futureTimestamp3, messageType == IMType.FutureMessage ? futureTimestamp : futureTimestamp2);
            }
        } else {
            // don't need diversion
            if (messageType == IMType.RegularMessage || messageType == IMType.EditMessage) {
                // Only the two types whose builders copy orgMsg into a header have it flattened;
                // see flattenNewlines.
                orgMsg = flattenNewlines(orgMsg);
            }

            // Exactly one builder runs for each type. Each builder returns at least one part,
            // because the splitters always emit one chunk, even for an empty body.
            List<Message> messages = new ArrayList<>();
            if (messageType == IMType.RegularMessage) {
                messages = buildRegularMessages(from, new ByteArray(body), isGroup, filePath, burnTime, isE2E, isConfideChat, orgMsg, msgOriginator, qcid, mimeType, null);
            }
            if (messageType == IMType.EditMessage) {
                messages = buildEditMessages(from, new ByteArray(body), callID, timestamp, editCount, isGroup, isE2E, isConfideChat, orgMsg, msgOriginator, qcid, mimeType, filePath);
            }
            if (messageType == IMType.FutureMessage) {
                messages = buildFutureMessages(from, new ByteArray(body), futureTimestamp, isGroup, forgt, burnTime, isE2E);
            }
            if (messageType == IMType.FutureEditMessage) {
                messages = buildFutureEditMessages(from, new ByteArray(body), callID, futureTimestamp2, futureTimestamp3, editCount, isGroup, forgt, burnTime, isE2E, filePath);
            }
            if (messageType == IMType.FutureFileMessage) {
                messages = buildFutureFileMessages(from, new ByteArray(body), timestamp, isGroup, filePath, burnTime, isE2E);
            }

            // s collects the parts' text in order, so SipProvider is told about the whole message
            // once rather than once per part.
            StringBuilder s = new StringBuilder();
            for (Message message : messages) {
                // Each part gets its own queue entry under its own call ID, so the worker resends
                // and closes parts independently.
                enqueueMessage(message);
                s.append(message.msgContent.toString());
                // A delete edit, with editCount -1, is still queued and sent, but it is not stored
                // as outgoing parts.
                if (messageType == IMType.EditMessage && editCount == -1) {
                    // no backup
                } else {
                    // Every row takes the first part's call ID as its local call ID, which ties
                    // the parts together. A three-part message with prefix P stores rows P00, P01
                    // and P02, all with local call ID P00.
                    DataHelper.getInstance(context).insertMessagePart(toDbRecord(message, messages.get(0).getCallID()));
                }

            }

            // The first part supplies the headers for the report; only its content is swapped for
            // the joined text.
            Message message = (Message) messages.get(0).clone();
            message.msgContent = new ByteArray(s.toString());
            if (messageType == IMType.EditMessage) {
                message.callID = messages.get(0).getCallID();
            }
            signalling.handleSentMessage(message);
            // stored before it goes out, so the switch's answer finds its row
            startProcessorThread();
        }
    }

    /**
     * Method responsible for sending a create/leave group message
     *
     * @param from
     *            Username
     * @param groupName
     *            Group name
     * @param groupID
     *            Group ID
     * @param groupMembers
     *            List of group members
     * @param groupType
     *            Group type
     * @param e2EFlag
     *            1 if encrypted
     * @param messageStatus
     *            Initial message status (create/leave)
     * @param messageType
     *            Initial message type
     * @param taskFlag
     *            True if a task message
     */
    public final void createGroupMessage(String from, String groupName, String groupID, String groupMembers, String groupType, int e2EFlag, MessageStatus messageStatus, MessageType messageType, boolean taskFlag)
    {
        // Builds one group control message with a fresh call ID; messageStatus and messageType
        // choose what it does. It is queued and the worker is woken, and the worker keeps sending
        // it until an answer closes it. A null status or type leaves Message's own defaults in
        // place.
        int sequence = ++sequenceCounter;

        Message message = new Message();
        message.setCallID(generateCallIdPrefix(signalling.getUserName()));
        message.setFromUser(signalling.getUserName());
        // The from tag is the call ID's hash in decimal without its first character. A hash of
        // -123456 gives 123456, and a hash of 987654 gives 87654.
        message.setFromTag(String.valueOf(message.getCallID().hashCode()).substring(1));

        if (messageStatus != null)
        {
            message.setMsgStatus(messageStatus);
        }

        if (messageType != null)
        {
            message.setMsgType(messageType);
        }

        message.setGroupType(groupType);
        message.setSequenceNumber(sequence);
        message.setTimeStamp(System.currentTimeMillis() + UserSession.getTimeAdjustment());

        // The provider's local tag is stored as to-tag. sendSipMessage writes a To tag only for
        // answers and ACKs, so on a request like this it is not sent.
        message.setToTag(signalling.localTag.toString());
        message.setUser(from);
        message.setGroupId(groupID);
        message.setE2E(e2EFlag);
        message.setGroupName(groupName);
        message.setGroupMembers(groupMembers);
        message.setIsgroupForTask(taskFlag);

        // Each outgoing request gets a Via branch made of a fixed prefix plus random text from
        // SipProvider. It is kept on the message, so every resend repeats the same branch.
        ByteArray branch = new ByteArray();
        branch.append("z9hG4bK21584");
        SipProvider.appendRandomBranch(branch);
        message.setBranch(branch.toString());

        enqueueMessage(message);
        startProcessorThread();
    }

    /**
     * Method responsible for creating a status message
     *
     * @param from
     *            Username
     * @param refcallid
     *            Reference Call ID
     * @param isGroup
     *            true if a group message, false otherwise
     * @param messageType
     *            Type of message
     * @param messageStatus
     *            Status of message
     */
    public final void createStatusMessage(String from, String refcallid, boolean isGroup, MessageType messageType, MessageStatus messageStatus)
    {
        // Queues a status notice about an existing message. It reuses refcallid as its own call
        // ID, so enqueueMessage replaces whatever entry the queue still holds for that call ID
        // with this notice.
        int sequence = ++sequenceCounter;

        Message message = new Message();
        message.setCallID(refcallid);
        message.setFromUser(signalling.getUserName());
        message.setFromTag(String.valueOf(message.getCallID().hashCode()).substring(1));

        if (messageStatus != null)
        {
            message.setMsgStatus(messageStatus);
        }

        if (messageType != null)
        {
            message.setMsgType(messageType);
        }

        message.setSequenceNumber(sequence);
        message.setTimeStamp(System.currentTimeMillis() + UserSession.getTimeAdjustment());

        message.setToTag(signalling.localTag.toString());
        message.setUser(from);

        // For groups the target doubles as the group ID, as it does in the builders.
        if (isGroup)
        {
            message.setGroupId(from);
        }

        ByteArray branch = new ByteArray();
        branch.append("z9hG4bK21584");
        SipProvider.appendRandomBranch(branch);
        message.setBranch(branch.toString());
        enqueueMessage(message);
        startProcessorThread();
    }

    /**
     * Method responsible for parsing a given byte array into an SIP IM message
     *
     * @param buffer
     *            The buffer to be parsed
     * @param sequence
     *            Sequence number of the message
     * @param messageType
     *            Type of message
     * @param messageStatus
     *            Status of message
     * @return A Message object
     */
    public final synchronized Message parseMessage(ByteArray buffer, int sequence, MessageType messageType, MessageStatus messageStatus)
    {
        // Turns one raw SIP text into a Message and acts on it by messageType, which the caller
        // has already recognised together with the status. It reads the headers, cuts out and
        // decrypts the body, and merges the result into the queued entry for the same call ID or
        // into a new one. It then stores, answers, reports or deletes as the type needs. It
        // returns null for an unmatched or out-of-place 100 Trying and for an ACK not matched to a
        // queued call.
        ByteArray messageBody = new ByteArray(1024);
        ByteArray orgmessageBody = new ByteArray(1024);

        // headerBuffer and scratchBuffer are instance fields reused for every header, so each read
        // is preceded by reset. The method is synchronized so that a concurrent call cannot
        // overwrite them in mid-parse.
        headerBuffer.reset();
        scratchBuffer.reset();
        buffer.getStrValueUptoSlashR("Call-ID: ", headerBuffer, 150);
        String callID = headerBuffer.toString();

        headerBuffer.reset();
        scratchBuffer.reset();
        String fromUser = "", fromTag = "";
        String qcid = "", ocid = "", msgOriginator = "", qMIMEType = "";
        String confideFileName = "";
        int isConfideChat = 0;
        boolean isTask = false;
        boolean e2eFlag = false;
        short sendOriginalTimestamp = 1;
        long deliveryTime = 0;
        long seenTime = 0;

        buffer.getStrValueUptoSlashR("From:", headerBuffer, 500);
        // The tag is looked up only inside the From header value, not in the whole text.
        headerBuffer.getStrValueUptoSlashR("tag=", scratchBuffer, 74);
        fromTag = scratchBuffer.toString();

        headerBuffer.reset();
        scratchBuffer.reset();
        String toTag = "";
        buffer.getStrValueUptoSlashR("To:", headerBuffer, 500);
        headerBuffer.getStrValueUptoSlashR("tag=", scratchBuffer, 74);

        // An incoming text with no To tag gets a local one, 555 followed by two random branch
        // fragments, so the 200 OK sent back carries a tag.
        if (scratchBuffer.isEmpty())
        {
            scratchBuffer.append("555");
            SipProvider.appendRandomBranch(scratchBuffer);
            SipProvider.appendRandomBranch(scratchBuffer);
        }

        toTag = scratchBuffer.toString();
        headerBuffer.reset();

        String branch = "";
        buffer.getStrValueUptoSlashR("branch=", headerBuffer, 99);
        branch = headerBuffer.toString();
        headerBuffer.reset();

        long timestamp = 0;
        buffer.getStrValueUptoSlashR("Timestamp: ", headerBuffer, 150);

        // A missing or non-numeric Timestamp header falls back to the raw device clock, without
        // UserSession's adjustment, unlike outgoing messages.
        if (!headerBuffer.isEmpty())
        {
            try
            {
                timestamp = Long.parseLong(headerBuffer.toString().trim());
            }
            catch (NumberFormatException ex)
            {
                timestamp = System.currentTimeMillis();
            }
        }
        else
        {
            timestamp = System.currentTimeMillis();
        }

        headerBuffer.reset();

        String contentLength = "";
        buffer.getStrValueUptoSlashR("Content-Length: ", headerBuffer, 150);
        contentLength = headerBuffer.toString();

        Log.i("MobileDialer", "Content Length: " + contentLength);

        headerBuffer.reset();

        // groupID stays empty for one-to-one messages. It selects group keys for decryption and
        // the group branch for storage and deletion.
        String groupID = "";
        buffer.getStrValueUptoSlashR("X-GroupID: ", headerBuffer, 150);
        groupID = headerBuffer.toString();

        scratchBuffer.reset();
        scratchBuffer.copy(buffer);

        // The body is taken from right after the Content-Length header and its blank line. If the
        // length cannot be parsed, as with an absent header, the catch instead reads what follows
        // the first blank line through the header value reader. A length of 0 leaves the body
        // empty.
        try
        {
            int len = Integer.parseInt(contentLength.trim());
            messageBody.reset();

            if (len > 0)
            {
                // Offset example: with Content-Length: 42 found at index 300, the body starts at
                // 300 + 16 (the header name) + 2 (the digits) + 4 (CRLF CRLF) = 322, and 42 bytes
                // are copied. This relies on the blank line directly following this header.
                scratchBuffer.forward(scratchBuffer.iTelStrstr("Content-Length: ") + 16 + contentLength.length() + 4);
                headerBuffer.reset();
                messageBody.append(scratchBuffer, len);
                Log.i("MobileDialer", "Message Content: temp: " + scratchBuffer);
                Log.i("MobileDialer", "Message Content: " + messageBody);
            }
        }
        catch (Exception ex)
        {
            scratchBuffer.reset();
            buffer.getStrValueUptoSlashR("\r\n\r\n", scratchBuffer, 1000);
            messageBody.append(scratchBuffer);
            Log.i("MobileDialer", "Message Content2: " + messageBody);
        }

        headerBuffer.reset();

        // X-iTelInfo carries semicolon-separated flags, and each value is cut at the first space
        // or ';' (most fields also at CR or LF). Flags such as e2e=1, CC=1 and task=1 count as set
        // whenever that text is present.
        buffer.getStrValueUptoSlashR("X-iTelInfo: ", headerBuffer, 1000);

        if (!headerBuffer.isEmpty())
        {
            valueBuffer.reset();
            // FORGT keeps its default of 1 when it is absent or not a valid short.
            boolean success = headerBuffer.getStrValueUptoSlashR("FORGT=", valueBuffer, 150);

            if (success)
            {
                // cut the value at the first space or ';'
                for (int i = 0; i < valueBuffer.length; i++)
                {
                    if (valueBuffer.getCharacterAt(i) == ' ' || valueBuffer.getCharacterAt(i) == ';')
                    {
                        valueBuffer.length = i;
                        break;
                    }
                }

                try
                {
                    sendOriginalTimestamp = Short.parseShort(valueBuffer.toString().trim());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            valueBuffer.reset();

            boolean hasE2EFlag = headerBuffer.getStrValueUptoSlashR("e2e=1", valueBuffer, 150);

            if (hasE2EFlag)
            {
                e2eFlag = true;
            }

            valueBuffer.reset();

            boolean hasConfideChatFlag = headerBuffer.getStrValueUptoSlashR("CC=1", valueBuffer, 150);

            if (hasConfideChatFlag)
            {

                isConfideChat = 1;
            }

            boolean hasIsTaskFlag = headerBuffer.getStrValueUptoSlashR("task=1", valueBuffer, 150);
            if (hasIsTaskFlag)
            {
                isTask = true;
            }

            valueBuffer.reset();
            // FILE, OCID, QCID, MIMEtype, msgoriginator and msglen are searched in the whole
            // message text. delivered, seen and user are searched only inside the X-iTelInfo
            // value. All of them are read only when X-iTelInfo exists.
            hasConfideChatFlag = buffer.getStrValueUptoSlashR("FILE=", valueBuffer, 1000);

            if (hasConfideChatFlag)
            {
                for (int i = 0; i < valueBuffer.length; i++)
                {
                    if (valueBuffer.getCharacterAt(i) == ' ' || valueBuffer.getCharacterAt(i) == ';'
                            || valueBuffer.getCharacterAt(i) == (char) 13 || valueBuffer.getCharacterAt(i) == (char) 10)
                    {
                        valueBuffer.length = i;
                        break;
                    }
                }

                try
                {
                    confideFileName = valueBuffer.toString().trim();
                    Log.w("SIPProvider IMProcessor", "CONFIDE_FILE_NAME: " + confideFileName);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            valueBuffer.reset();
            // delivered and seen are numeric times reported by the other side. An absent or bad
            // value leaves them at 0, which the answer handlers below treat as not reported.
            hasConfideChatFlag = headerBuffer.getStrValueUptoSlashR("delivered=", valueBuffer, 1000);

            if (hasConfideChatFlag)
            {
                for (int i = 0; i < valueBuffer.length; i++)
                {
                    if (valueBuffer.getCharacterAt(i) == ' ' || valueBuffer.getCharacterAt(i) == ';'
                            || valueBuffer.getCharacterAt(i) == (char) 13 || valueBuffer.getCharacterAt(i) == (char) 10)
                    {
                        valueBuffer.length = i;
                        break;
                    }
                }

                try
                {
                    deliveryTime = Long.parseLong(valueBuffer.toString().trim());
                    Log.w("SIPProvider IMProcessor", "deliveryTime: " + deliveryTime + " callID: " + callID + " Type: " + messageType);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            valueBuffer.reset();
            hasConfideChatFlag = headerBuffer.getStrValueUptoSlashR("seen=", valueBuffer, 1000);

            if (hasConfideChatFlag)
            {
                for (int i = 0; i < valueBuffer.length; i++)
                {
                    if (valueBuffer.getCharacterAt(i) == ' ' || valueBuffer.getCharacterAt(i) == ';'
                            || valueBuffer.getCharacterAt(i) == (char) 13 || valueBuffer.getCharacterAt(i) == (char) 10)
                    {
                        valueBuffer.length = i;
                        break;
                    }
                }

                try
                {
                    seenTime = Long.parseLong(valueBuffer.toString().trim());
                    Log.w("SIPProvider IMProcessor", "seenTime: " + seenTime + " callID: " + callID + " Type: " + messageType);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            valueBuffer.reset();

            // user= is preferred over the SIP From or To user when delivery and seen times are
            // recorded.
            hasConfideChatFlag = headerBuffer.getStrValueUptoSlashR("user=", valueBuffer, 1000);

            if (hasConfideChatFlag)
            {
                for (int i = 0; i < valueBuffer.length; i++)
                {
                    if (valueBuffer.getCharacterAt(i) == ' ' || valueBuffer.getCharacterAt(i) == ';'
                            || valueBuffer.getCharacterAt(i) == (char) 13 || valueBuffer.getCharacterAt(i) == (char) 10)
                    {
                        valueBuffer.length = i;
                        break;
                    }
                }

                try
                {
                    fromUser = valueBuffer.toString().trim();
                    Log.w("SIPProvider IMProcessor", "callID: " + callID + " from: " + fromUser);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            valueBuffer.reset();

            hasConfideChatFlag = buffer.getStrValueUptoSlashR("OCID=", valueBuffer, 1000);

            if (hasConfideChatFlag)
            {
                for (int i = 0; i < valueBuffer.length; i++)
                {
                    if (valueBuffer.getCharacterAt(i) == ' ' || valueBuffer.getCharacterAt(i) == ';'
                            || valueBuffer.getCharacterAt(i) == (char) 13 || valueBuffer.getCharacterAt(i) == (char) 10)
                    {
                        valueBuffer.length = i;
                        break;
                    }
                }

                try
                {
                    ocid = valueBuffer.toString().trim();
                    Log.w("SIPProvider IMProcessor", "callID: " + callID + " OCID: " + ocid);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            valueBuffer.reset();

            hasConfideChatFlag = buffer.getStrValueUptoSlashR("QCID=", valueBuffer, 1000);

            if (hasConfideChatFlag)
            {
                for (int i = 0; i < valueBuffer.length; i++)
                {
                    if (valueBuffer.getCharacterAt(i) == ' ' || valueBuffer.getCharacterAt(i) == ';'
                            || valueBuffer.getCharacterAt(i) == (char) 13 || valueBuffer.getCharacterAt(i) == (char) 10)
                    {
                        valueBuffer.length = i;
                        break;
                    }
                }

                try
                {
                    qcid = valueBuffer.toString().trim();
                    Log.w("SIPProvider IMProcessor", "callID: " + callID + " QCID: " + qcid);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            valueBuffer.reset();

            hasConfideChatFlag = buffer.getStrValueUptoSlashR("MIMEtype=", valueBuffer, 1000);

            if (hasConfideChatFlag)
            {
                for (int i = 0; i < valueBuffer.length; i++)
                {
                    if (valueBuffer.getCharacterAt(i) == ' ' || valueBuffer.getCharacterAt(i) == ';'
                            || valueBuffer.getCharacterAt(i) == (char) 13 || valueBuffer.getCharacterAt(i) == (char) 10)
                    {
                        valueBuffer.length = i;
                        break;
                    }
                }

                try
                {
                    qMIMEType = valueBuffer.toString().trim();
                    Log.w("SIPProvider IMProcessor", "callID: " + callID + " MIMEtype: " + qMIMEType);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            valueBuffer.reset();

            hasConfideChatFlag = buffer.getStrValueUptoSlashR("msgoriginator=", valueBuffer, 1000);

            if (hasConfideChatFlag)
            {
                for (int i = 0; i < valueBuffer.length; i++)
                {
                    if (valueBuffer.getCharacterAt(i) == ' ' || valueBuffer.getCharacterAt(i) == ';'
                            || valueBuffer.getCharacterAt(i) == (char) 13 || valueBuffer.getCharacterAt(i) == (char) 10)
                    {
                        valueBuffer.length = i;
                        break;
                    }
                }

                try
                {
                    msgOriginator = valueBuffer.toString().trim();
                    Log.w("SIPProvider IMProcessor", "callID: " + callID + " msgoriginator: " + msgOriginator);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            valueBuffer.reset();

            // msglen gives the byte length of the orgmessage value, so that value can hold spaces
            // and ';' without being cut like the other fields.
            hasConfideChatFlag = buffer.getStrValueUptoSlashR("msglen=", valueBuffer, 1000);

            if (hasConfideChatFlag)
            {
                for (int i = 0; i < valueBuffer.length; i++)
                {
                    if (valueBuffer.getCharacterAt(i) == ' ' || valueBuffer.getCharacterAt(i) == ';'
                            || valueBuffer.getCharacterAt(i) == (char) 13 || valueBuffer.getCharacterAt(i) == (char) 10)
                    {
                        valueBuffer.length = i;
                        break;
                    }
                }

                int milen = 0;
                try
                {
                    milen = Integer.parseInt(valueBuffer.toString().trim());
                    Log.w("SIPProvider IMProcessor", "seenTime: " + seenTime + " callID: " + callID + " Type: " + messageType);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                if (milen > 0)
                {
                    // 11 is the length of orgmessage=. The copy runs only when the key exists and
                    // milen bytes fit after it. With the key at index 400 of a 600-byte buffer, up
                    // to 189 bytes can be copied, starting at 411. The target array is replaced
                    // when milen exceeds its size.
                    int i = buffer.iTelStrstr("orgmessage=");
                    if (i >= 0 && milen <= buffer.length - i - 11)
                    {
                        if (milen > orgmessageBody.arr.length)
                        {
                            orgmessageBody = new ByteArray(milen);
                        }
                        System.arraycopy(buffer.arr, buffer.offset + i + 11, orgmessageBody.arr, 0, milen);
                        orgmessageBody.offset = 0;
                        orgmessageBody.length = milen;
                    }
                }

            }

        }

        // decrypted stays true for plain messages. It turns false only when the e2e flag is set,
        // the body is non-empty and the needed keys are absent; the ciphertext is then kept as the
        // body.
        boolean decrypted = true;

        // Group messages use the group's stored seed and public key, and one-to-one messages use
        // E2ESessionState's userId and deviceKey.
        if (e2eFlag && messageBody.length > 0)
        {
            if (groupID != null && groupID.length() != 0)
            {
                KeyBundle keyBundle = DataHelper.getInstance(signalling.getDialerService()).getGroupKeys(groupID);

                if (keyBundle.seed != null && keyBundle.publicKey != null)
                {
                    byte[] encrypted = messageBody.getBytes();
                    messageBody.reset();
                    messageBody.append(End2EndEncryption.decrypt(encrypted, keyBundle.seed, keyBundle.publicKey));
                    decrypted = true;
                }
                else
                {
                    decrypted = false;
                }
            }
            else
            {
                if(E2ESessionState.userId != null && E2ESessionState.deviceKey != null) {
                    byte[] encrypted;

                    encrypted = messageBody.getBytes();
                    messageBody.reset();
                    messageBody.append(End2EndEncryption.decrypt(encrypted, E2ESessionState.userId, E2ESessionState.deviceKey));
                    decrypted = true;
                }
                else
                {
                    decrypted = false;
                }
            }
        }

        headerBuffer.reset();
        scratchBuffer.reset();
        // The user part is the text between sip: and @, so To: <sip:user7@host> yields user7.
        buffer.getStrValueUptoSlashR("To: <sip:", headerBuffer, 150);
        int mindex = headerBuffer.iTelStrstr("@");
        scratchBuffer.append(headerBuffer, mindex);
        String toUserID = scratchBuffer.toString();

        headerBuffer.reset();
        scratchBuffer.reset();
        buffer.getStrValueUptoSlashR("From: <sip:", headerBuffer, 150);
        mindex = headerBuffer.iTelStrstr("@");
        scratchBuffer.append(headerBuffer, mindex);
        String fromUserID = scratchBuffer.toString();

        // group name profile name
        headerBuffer.reset();
        // Subject carries the group name and, after the _:::*:::_ separator, the group profile
        // picture name. A name containing ::TaSk:: marks a task group. With no Subject, the split
        // yields one empty string and the name stays empty.
        buffer.getStrValueUptoSlashR("Subject: ", headerBuffer, 300);
        String[] strArr = headerBuffer.toString().split("_:::\\*:::_");
        String groupName = strArr[0];
        if(groupName.contains("::TaSk::"))
        {
            isTask = true;
        }
        String groupProfileName = null;
        if (strArr.length > 1)
            groupProfileName = strArr[1];

        headerBuffer.reset();
        buffer.getStrValueUptoSlashR("X-Members: ", headerBuffer, 1000);
        String groupMembers = headerBuffer.toString();

        headerBuffer.reset();
        buffer.getStrValueUptoSlashR("X-iTelGroupType: ", headerBuffer, 1000);
        String groupType = headerBuffer.toString();

        int isEdit = 0;
        boolean editFlag = false;
        headerBuffer.reset();
        // When X-iTelEditCount is absent, the count is 0 and editFlag is false. -1 marks a delete;
        // any other value is an edit count, compared with the queued entry below.
        buffer.getStrValueUptoSlashR("X-iTelEditCount: ", headerBuffer, 1000);
        try
        {
            if (headerBuffer.getLength() > 0)
            {
                isEdit = Integer.parseInt(headerBuffer.toString().trim());
                editFlag = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The broadcast ID stays -1 when the header is absent or not an integer.
        int broadcastID = -1;
        headerBuffer.reset();
        buffer.getStrValueUptoSlashR("X-iTelBroadCastID: ", headerBuffer, 1000);
        try
        {
            if (headerBuffer.getLength() > 0)
            {
                broadcastID = Integer.parseInt(headerBuffer.toString().trim());
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        headerBuffer.reset();
        long burnTimeInSec = -1L;
        // -1 stays when the header is absent or not a number, in line with sendSipMessage, which
        // writes only values above -1.
        if (buffer.getStrValueUptoSlashR("X-iTelBurnAfter: ", headerBuffer, 150))
        {
            try
            {
                burnTimeInSec = Long.parseLong(headerBuffer.toString().trim());
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        headerBuffer.reset();
        boolean seenCallID = false;

        // seenCallID detects duplicates: a queued call ID counts as seen unless this text carries
        // an edit count that differs from the queued one. Example: queued editCount 2 and incoming
        // X-iTelEditCount: 3 make it unseen, so the edit is stored and reported. A repeat carrying
        // 2 is only answered again.
        if (messageQueue.containsKey(callID))
        {
            Message messageSeen = (Message) messageQueue.get(callID);

            if (editFlag)
            {
                if (isEdit != messageSeen.editCount)
                {
                    seenCallID = false;
                }
                else
                {
                    seenCallID = true;
                }
            }
            else
            {
                seenCallID = true;
            }
        }

        Message message;

        // A known call ID reuses the queued Message, which may be our own outgoing part that this
        // text answers. It is refreshed from the headers, but its body is replaced only when this
        // text has one, so an answer with an empty body keeps the sent content.
        if (messageQueue.containsKey(callID))
        {
            message = (Message) messageQueue.get(callID);
            message.setUser(toUserID);
            message.setFromUser(fromUserID);
            message.setFromTag(fromTag);
            message.setToTag(toTag);
            message.setBranch(branch);
            // an answer carries no e2e mark: a MESSAGE being sent keeps its own, which the processor thread may be writing
            if (message.getMsgStatus() != MessageStatus.IM_SEND_TRYING)
                message.setE2E(e2eFlag ? 1 : 0);
            message.setIsgroupForTask(isTask);
            message.setBroadcastID(broadcastID);
            message.setQcid(qcid);
            if(orgmessageBody.length>0)
                message.setOrgmessage(orgmessageBody);
            message.setOcid(ocid);
            message.setMsgOriginator(msgOriginator);
            message.setqMIMEType(qMIMEType);
            message.setIsConfideChat(isConfideChat);
            message.setConfideFileName(confideFileName);

            if (groupID.length() != 0)
            {
                message.setGroupId(groupID);
            }

            if (messageBody.length > 0)
            {
                message.setMsgContent(messageBody);
                message.isDecrypted = decrypted;
            }

            if (isEdit != 0)
            {
                message.setEditCount(isEdit);
                message.setUser(toUserID);
                message.setFromUser(fromUserID);
            }

            if (messageType == MessageType.IM_SEEN_RECV)
            {
                message.setUser(toUserID);
                message.setFromUser(fromUserID);
            }
        }
        else
        {
            // Unknown call IDs get a fresh Message filled from every parsed header, plus the
            // caller's sequence number and status.
            message = new Message();
            message.setCallID(callID);
            message.setFromUser(fromUserID);
            message.setFromTag(fromTag);
            message.setMsgContent(messageBody);
            message.isDecrypted = decrypted;
            message.setSequenceNumber(sequence);
            message.setTimeStamp(timestamp);
            message.setToTag(toTag);
            message.setMsgType(messageType);
            message.setBranch(branch);
            message.setUser(toUserID);
            message.setGroupType(groupType);
            message.setEditCount(isEdit);
            message.setiTelBurnAfterInSecond(burnTimeInSec);
            message.setSendOriginalTimestampFlag(sendOriginalTimestamp);

            message.setGroupProfilePictureName(groupProfileName);

            message.setE2E(e2eFlag ? 1 : 0);
            message.setIsgroupForTask(isTask);
            message.setBroadcastID(broadcastID);

            message.setQcid(qcid);
            if(orgmessageBody.length>0)
                message.setOrgmessage(orgmessageBody);
            message.setOcid(ocid);
            message.setMsgOriginator(msgOriginator);
            message.setqMIMEType(qMIMEType);
            message.setIsConfideChat(isConfideChat);
            message.setConfideFileName(confideFileName);

            if (groupID.length() != 0)
            {
                message.setGroupId(groupID);
            }

            if (groupName.length() != 0)
            {
                message.setGroupName(groupName);
            }

            message.setGroupMembers(groupMembers);

            if (messageStatus != null)
            {
                message.setMsgStatus(messageStatus);
            }
        }

        switch (messageType)
        {
            // A seen report from the other side. The entry is closed and set to seen, the reported
            // times are passed to DialerService, and a 200 OK is sent at once. Because the entry
            // is enqueued as successful, the worker will not send it.
            case IM_SEEN_RECV:
                message.isSuccessful = true;
                message.setMsgType(MessageType.IM_SEEN_RECV);
                message.setMsgStatus(MessageStatus.IM_SEND_SEEN);

                // Times are credited to the user= value from X-iTelInfo, or else to the From user,
                // who sent the report.
                if (seenTime > 0) {
                    Log.e("SIPProvider IMProcessor", "seenTime: " + seenTime + " callID: " + callID + " from: " + (TextUtils.isEmpty(fromUser) ? fromUserID : fromUser));
                    DialerService.setMessageSeenTime(callID, TextUtils.isEmpty(fromUser) ? fromUserID : fromUser, seenTime);
                }

                if (deliveryTime > 0) {
                    Log.e("SIPProvider IMProcessor", "deliveryTime: " + deliveryTime + " callID: " + callID + " from: " + (TextUtils.isEmpty(fromUser) ? fromUserID : fromUser));
                    DialerService.setMessageDeliveryTime(callID, TextUtils.isEmpty(fromUser) ? fromUserID : fromUser, deliveryTime);
                }

                sendSipMessage(message);

                enqueueMessage(message);

                headerBuffer.reset();
                buffer.getStrUptoSlashR("X-GroupID: ", headerBuffer, 150);

                String refcallid = message.getCallID().trim();

                signalling.getDialerService().markCallSeen(refcallid);

                // The entry is call ID, edit count and sender run together: call ID abc, count 0
                // and user7 give abc0user7.
                seenEntries.add(message.getCallID().trim() + message.getEditCount() + fromUserID);

                break;

            // A provisional answer to one of our send, edit or scheduled parts. It is dropped
            // unless the call ID is seen and the entry is still one of those four types. Otherwise
            // the dialer is told with code 100 and the entry becomes IM_100_TRYING and is closed,
            // so the worker stops resending the part. Returning null here also skips waking the
            // worker.
            case IM_100_TRYING:
                if (!seenCallID)
                    return null;
                if (message.msgType != MessageType.IM_SEND && message.msgType != MessageType.IM_EDIT
                        && message.msgType != MessageType.IM_SEND_IN_FUTURE && message.msgType != MessageType.IM_FUTURE_EDIT)
                    return null;

                if (message.msgType != MessageType.IM_100_TRYING)
                {
                    Log.v("setMessageDelivery", "IM_100_TRYING");
                    SipProvider.dispatchDialerCall(message.callID, (short) 100, message.getGroupId().length() != 0, message.getEditCount());
                }
                message.msgType = MessageType.IM_100_TRYING;
                message.isSuccessful = true;

                enqueueMessage(message);

                Log.i("devuser", "devuser noob got " + messageType + " for " + message.msgContent + " caller id " + message.callID);
                break;

            // An incoming message part. Unless it is a duplicate, it is stored as a MessagePart
            // row and handed to SipProvider; either way a 200 OK follows below.
            case IM_RECEIVE:
                if (!seenCallID)
                {
                    try
                    {
                        MessagePart db = new MessagePart();
                        db.setCallId(callID);
                        db.setDate(timestamp);

                        if(TextUtils.isEmpty(message.getGroupId()))
                        {
                            db.setNumber(message.getFromUser());
                        }
                        else
                        {
                            db.setGroupId(message.getGroupId());
                        }

                        db.setContent(messageBody.toString());
                        String callIDToSave = callID;

                        // Multipart parts carry X-iTelMultiPartIM: n/m, for example 2/3. Parts of
                        // one message share the sender's Timestamp header, which is what
                        // reassembly and the local call ID lookup key on. A malformed number
                        // throws into the outer catch, which skips storing and reporting but still
                        // lets the 200 OK go out.
                        int indexMultiPartIM = buffer.iTelStrstr("X-iTelMultiPartIM: ");
                        if (indexMultiPartIM != -1 && isEdit != -1)
                        {
                            // Multipart message received
                            valueBuffer.reset();
                            ByteArray buffer2 = new ByteArray(buffer);

                            buffer2.getStrValueUptoSlashR("X-iTelMultiPartIM: ", valueBuffer, 100);
                            String multiPartNumberString = valueBuffer.toString();
                            String[] partNo = multiPartNumberString.split("/");

                            int part = 0;
                            int totalPartCount = 0;

                            if (partNo.length == 2)
                            {
                                part = Integer.parseInt(partNo[0]);
                                totalPartCount = Integer.parseInt(partNo[1]);

                                db.setPartNumber(part);
                                db.setTotalParts(totalPartCount);

                            }

                            // All parts need one local call ID. A row already stored under this
                            // timestamp supplies it; otherwise MultiPartMessages provides one for
                            // this call ID and timestamp.
                            String multiPartCallID = multiPartMessages.getCallId(callID, timestamp);
                            callIDToSave = DataHelper.getInstance(context).getCallIdByTimestamp(timestamp) != null
                                    ? DataHelper.getInstance(context).getCallIdByTimestamp(timestamp) : multiPartCallID;
                            multiPartMessages.put(timestamp, part, messageBody, callIDToSave, isEdit);

                            db.setLocalCallId(callIDToSave);
                            db.setOutgoing(0);
                            db.setDecrypted(decrypted ? 1 : 0);
                            Log.w("IMMessageProcessMUlRecv", "one: " + timestamp + " " + callIDToSave + messageBody);

                            // The content handed on becomes whatever MultiPartMessages returns for
                            // this timestamp and edit state. fullMessageAvailable tells the
                            // receiver whether all m parts have arrived.
                            ByteArray fullMessage = multiPartMessages.getMessage(timestamp, isEdit);
                            message.msgContent = fullMessage;

                            boolean fullMessageAvailable = multiPartMessages.checkCompletion(timestamp, totalPartCount);

                            if (fullMessageAvailable)
                            {
                                message.fullMessageAvailable = 1;
                            }
                            else
                            {
                                message.fullMessageAvailable = 0;
                            }

                            Log.w("IMMessageProcessMUlRecv", "two: " + timestamp + " " + callIDToSave + messageBody);
                        }
                        else
                        {
                            // A plain message is stored as part 1 of 1 under its own call ID. A
                            // delete, isEdit -1, skips these fields.
                            if (isEdit != -1)
                            {
                                db.setPartNumber(1);
                                db.setTotalParts(1);
                                db.setLocalCallId(callID);
                                db.setOutgoing(0);
                                db.setDecrypted(decrypted ? 1 : 0);
                            }
                            callIDToSave = callID;
                        }

                        DataHelper.getInstance(context).insertMessagePart(db);
                        // A group already known as a task group marks the message as a task even
                        // when the headers did not.
                        if(!TextUtils.isEmpty(message.groupId))
                        {
                            if(DataHelper.getInstance(context).isGroupForTask(message.groupId))
                                message.setIsgroupForTask(true);
                        }
                        // SipProvider receives the local call ID, which for multipart messages can
                        // differ from the SIP call ID of this part.
                        signalling.handleIncomingMessage(callIDToSave, message);
                        message.setMsgType(messageType);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                }

                // This also runs for duplicates, so a repeated part is answered again. The entry
                // stays unsuccessful, so the worker repeats the 200 OK on every pass until the
                // sender's ACK for this call ID closes it.
                message.isSuccessful = false;
                message.setMsgType(messageType);
                message.setMsgStatus(messageStatus);

                sendSipMessage(message);
                enqueueMessage(message);

                // isEdit -1 means the sender deleted the message. Its file paths are removed
                // first, then the group or one-to-one row for this call ID.
                if (isEdit == -1)
                {
                    // delete
                    Log.i("devuser", "Got message deleted " + message.msgContent + " caller id " + message.callID);
                    if(groupID != null && groupID.length() > 0)
                    {

                        DialerUtils.deleteFiles(DataHelper.getInstance(signalling.getDialerService()).getGroupFilePath(callID), DataHelper.getInstance(signalling.getDialerService()).getGroupOriginalFilePath(callID));
                        DataHelper.getInstance(signalling.getDialerService()).deleteGroupMessage(groupID, callID);
                    }
                    else
                    {
                        DialerUtils.deleteFiles(DataHelper.getInstance(signalling.getDialerService()).getFilePath(callID), DataHelper.getInstance(signalling.getDialerService()).getOriginalFilePath(callID));
                        DataHelper.getInstance(signalling.getDialerService()).deleteMessage(fromUserID, callID);
                    }
                }

                Log.i("devuser", "devuser noob got message" + message.msgContent + " caller id " + message.callID);

                break;

            // Final success answer to a request we sent. The delivery time is credited to the
            // user= value, or else the To user, who is the recipient here. What follows depends on
            // the queued entry's status. The create, rename, add and remove cases apply their
            // group change only once, guarded by isSuccessful.
            case IM_200_OK_RECV:
                if (deliveryTime>0) {
                    Log.e("SIPProvider IMProcessor", "deliveryTime: " + deliveryTime + " callID: " + callID + " from: " + (TextUtils.isEmpty(fromUser) ? toUserID : fromUser));
                    DialerService.setMessageDeliveryTime(callID, TextUtils.isEmpty(fromUser) ? toUserID : fromUser, deliveryTime);
                }

                if (message.getMsgStatus() == MessageStatus.IM_GROUP_CREATE)
                {
                    if (!message.isSuccessful)
                    {
                        // A ::TaSk:: group name takes precedence over the task=1 flag in this
                        // answer.
                        boolean taskFlag = false;
                        if(!TextUtils.isEmpty(message.getGroupName()) && message.getGroupName().contains("::TaSk::"))
                            taskFlag = true;
                        else
                            taskFlag = isTask;
                        signalling.updateGroup(message.getFromUser(), message.getCallID(), message.getGroupId(), message.getGroupName(), message.getGroupMembers(), 1, message.getGroupType(), message.getGroupProfilePictureName(), message.getE2E(), message.getTimeStamp(), taskFlag);
                        message.isSuccessful = true;
                    }
                }
                else if (message.getMsgStatus() == MessageStatus.IM_GROUP_UPDATE_SUBJECT_CHANGE)
                {
                    if (!message.isSuccessful)
                    {
                        signalling.handleGroupRename(message);
                        signalling.handleGroupProfileUpdate(message, true);
                        message.isSuccessful = true;
                    }
                }
                else if (message.getMsgStatus() == MessageStatus.IM_GROUP_UPDATE_ADD)
                {
                    if (!message.isSuccessful)
                    {
                        signalling.handleGroupMembersAdded(message);
                        message.isSuccessful = true;
                    }
                }
                else if (message.getMsgStatus() == MessageStatus.IM_GROUP_UPDATE_REMOVE)
                {
                    if (!message.isSuccessful)
                    {
                        signalling.handleGroupMembersRemoved(message);
                        message.isSuccessful = true;
                    }
                }
                else if (message.getMsgStatus() == MessageStatus.IM_GROUP_QUERY)
                {
                    // Answer to a group query. The member list comes from this answer's X-Members
                    // and the creator from X-GroupCreator. isSelf tells SipProvider whether this
                    // user created the group.
                    headerBuffer.reset();
                    boolean isSelf = false;
                    String groupCreator = "";
                    String gMembers = groupMembers;

                    headerBuffer.reset();
                    if (buffer.getStrUptoSlashR("X-GroupCreator: ", headerBuffer, 150))
                    {
                        // forward(16) skips X-GroupCreator: , which is 16 characters long, leaving
                        // the creator's name.
                        headerBuffer.forward(16);
                        groupCreator = headerBuffer.toString();

                        if (groupCreator.equals(signalling.getUserName()))
                        {
                            isSelf = true;
                        }
                    }

                    message.getCallID();
                    signalling.sendGroupMembers(message.getGroupId(), groupName, gMembers, groupCreator, isSelf, groupType, groupProfileName, message.getE2E());
                    message.isSuccessful = true;
                }
                else if (message.getMsgStatus() == MessageStatus.IM_SEND_SEEN)
                {
                    // Answer to our seen report. The call is marked seen locally and the entry is
                    // closed as IM_ACK_SEND; no ACK is sent.
                    headerBuffer.reset();
                    buffer.getStrUptoSlashR("X-GroupID: ", headerBuffer, 150);

                    Log.v("getCallID", "Call ID: " + message.getCallID());
                    String refcallid2 = message.getCallID().trim();

                    // update the seen status
                    signalling.getDialerService().markCallSeen(refcallid2);

                    seenEntries.add(message.getCallID().trim() + message.getEditCount() + toUserID);

                    message.msgType = MessageType.IM_ACK_SEND;
                    message.isSuccessful = true;
                }
                else
                {
                    // Answer to an ordinary message part. The dialer is told with code 200 (this
                    // case only handles 200 answers), the entry becomes IM_ACK_SEND, and the ACK
                    // is sent now because the worker skips closed entries. A repeated 200 OK is
                    // ACKed again but not reported twice.
                    if (message.msgType != MessageType.IM_ACK_SEND)
                    {
                        Log.v("setMessageDelivery", "IM_ACK_SEND");
                        SipProvider.dispatchDialerCall(message.callID.toString(), messageType == MessageType.IM_200_OK_RECV ? (short) 200 : (short) 404, message.getGroupId().length() != 0, message.getEditCount());
                    }
                    message.msgType = MessageType.IM_ACK_SEND;
                    message.isSuccessful = true;

                    sendSipMessage(message);

                    Log.i("devuser", "devuser noob got " + messageType + " for " + message.msgContent + " caller id " + message.callID);
                }

                enqueueMessage(message);
                break;

            // A 404 closes group requests without applying any group change. For message parts it
            // reports 404 to the dialer once and sends the ACK, as the 200 path does.
            case IM_404_NOT_FOUND:
                if (message.getMsgStatus() == MessageStatus.IM_GROUP_CREATE)
                {
                    if (!message.isSuccessful)
                    {
                        message.isSuccessful = true;
                    }
                }
                else if (message.getMsgStatus() == MessageStatus.IM_GROUP_UPDATE_SUBJECT_CHANGE)
                {
                    if (!message.isSuccessful)
                    {
                        message.isSuccessful = true;
                    }
                }
                else if (message.getMsgStatus() == MessageStatus.IM_GROUP_UPDATE_ADD)
                {
                    if (!message.isSuccessful)
                    {
                        message.isSuccessful = true;
                    }
                }
                else if (message.getMsgStatus() == MessageStatus.IM_GROUP_UPDATE_REMOVE)
                {
                    if (!message.isSuccessful)
                    {
                        message.isSuccessful = true;
                    }
                }
                else if (message.getMsgStatus() == MessageStatus.IM_GROUP_QUERY)
                {
                    if (!message.isSuccessful)
                    {
                        message.isSuccessful = true;
                    }
                }
                else
                {
                    if (message.msgType != MessageType.IM_ACK_SEND)
                    {
                        Log.v("setMessageDelivery", "IM_ACK_SEND 2");
                        SipProvider.dispatchDialerCall(message.callID.toString(), messageType == MessageType.IM_200_OK_RECV ? (short) 200 : (short) 404, message.getGroupId().length() != 0, message.getEditCount());
                    }
                    message.msgType = MessageType.IM_ACK_SEND;
                    message.isSuccessful = true;

                    sendSipMessage(message);

                    Log.i("devuser", "devuser noob got " + messageType + " for " + message.msgContent + " caller id " + message.callID);
                }

                enqueueMessage(message);
                break;

            // The other side's ACK for our 200 OK closes the entry, so the worker stops repeating
            // that answer. It is enqueued before the seenCallID check, so even an unmatched ACK
            // leaves a closed entry under its call ID.
            case IM_ACK_RECV:
                message.isSuccessful = true;
                message.msgType = MessageType.IM_ACK_RECV;

                Log.w("devuser", "devuser noob Got ACK for alreadyPresent : " + seenCallID);
                enqueueMessage(message);

                if (!seenCallID)
                    return null;
                Log.i("devuser", "devuser noob got ack for " + message.msgContent + " caller id " + message.callID);

                break;

            // Incoming group subscription. It is left unsuccessful so the worker sends the 200 OK
            // once and then closes it. A leave status removes the group. Otherwise a new call ID
            // creates or updates the group with flag 0, where our own create answer above uses 1;
            // an empty name becomes Group.
            case IM_GROUP_SUBSCRIBE_RECV:
                message.isSuccessful = false;
                message.setMsgType(MessageType.IM_GROUP_SUBSCRIBE_RECV);
                enqueueMessage(message);
                if (message.getMsgStatus() == MessageStatus.IM_GROUP_LEAVE)
                {
                    signalling.handleGroupRemoved(message);
                }
                else
                {
                    if (!seenCallID)
                    {
                        String gname2 = message.getGroupName();

                        if (gname2.length() == 0)
                        {
                            gname2 = "Group";
                        }

                        signalling.updateGroup(message.getFromUser(), message.getCallID(), message.getGroupId(), gname2, message.getGroupMembers(), 0, message.getGroupType(), message.getGroupProfilePictureName(), message.getE2E(), message.getTimeStamp(), isTask);
                    }
                }
                break;

            // Group change notice. It is queued unsuccessful, so on its next pass the worker
            // answers 200 OK and applies the rename, add or remove itself.
            case IM_GROUP_UPDATE_RECV:
                message.isSuccessful = false;
                message.setMsgType(MessageType.IM_GROUP_UPDATE_RECV);
                enqueueMessage(message);
                break;


            default:
                break;
        }
        // Wakes or starts the worker so that the answers and entries queued above are processed
        // without waiting.
        startProcessorThread();

        return message;

    }

    /**
     * Inserts or replaces the entry for message.callID and wakes the worker. When the count has
     * reached maxQueueSize, successful entries are dropped first until fewer than 500 remain or
     * none are left, and the cap is reset to the count; the cap then rises with each insert beyond
     * it. Inserts and evictions made through this synchronized method do not interleave.
     */
    private synchronized void enqueueMessage(Message message)
    {
        System.currentTimeMillis();
        String callID = message.callID;
        // A replaced entry is taken out first so that queueSize counts it once.
        boolean exists = messageQueue.containsKey(callID);
        if (exists)
        {
            messageQueue.remove(message.callID);
            queueSize--;
        }
        // Example: with queueSize 500, cap 500 and successful entries present, one is dropped (499
        // < 500 ends the loop) and the cap becomes 499. The new entry then brings the count to 500
        // and the cap back to 500. With no successful entries nothing is dropped, and the queue
        // grows to 501 with the cap.
        if(queueSize >= maxQueueSize)
        {
            // drop already delivered messages to make room
            List<Message> values = new ArrayList<Message>(messageQueue.values());
            for(int i=0; i<values.size(); i++)
            {
                if(values.get(i).isSuccessful)
                {
                    messageQueue.remove(values.get(i).callID);
                    queueSize--;
                    if(queueSize < 500)
                    {
                        break;
                    }
                }
            }
            maxQueueSize = queueSize;
        }
        queueSize++;
        messageQueue.put(message.callID, message);
        if(queueSize > maxQueueSize) maxQueueSize = queueSize;
        // The interrupt cuts the worker's sleep short. When this is called from the worker itself,
        // the interrupt flag makes its next sleep end at once, so it starts another pass.
        if (processorThread != null)
        {
            processorThread.interrupt();
        }
        Log.i("devuser", "bal sal queue size "+maxQueueSize+" crnt size "+queueSize+" exists "+exists);
    }

    /**
     * Seen markers made of call ID, edit count and user, appended by parseMessage when a seen
     * report is received or answered.
     */
    private ArrayList<String> seenEntries = new ArrayList<String>();

    /**
     * Scratch space reused by parseMessage. Contents are only meaningful between a reset and the
     * next read.
     */
    private ByteArray valueBuffer = new ByteArray(450);
    ByteArray headerBuffer = new ByteArray(1400);
    ByteArray scratchBuffer = new ByteArray(2000);

    /**
     * Splits a new outgoing text into SIP MESSAGE parts of at most 200 bytes for E2E or 500
     * otherwise. Each part gets its own call ID (prefix plus 00, 01 and so on), sequence number
     * and branch, but all share one timestamp. File sends are rewritten so that each part names
     * its own remote call ID. orgMsg, originator, QCID and MIME type are copied to every part.
     */
    private List<Message> buildRegularMessages(String sendTo, ByteArray message, boolean isGroup, String filePath, long burnTime, int isE2E, int isConfideChat, ByteArray orgMsg, String msgOriginator, String qcid, String mimeType, String confideFileName)
    {
        long tzDerivedTimestamp;
        ByteArray newtext;
        // A body of the form text MTSIMI number carries its own timestamp: the text before the
        // marker is sent and the number after it becomes the timestamp. Otherwise the adjusted
        // current time is used.
        if(message.toString().contains("MTSIMI"))
        {
            String[] partsn = message.toString().split("MTSIMI");
            tzDerivedTimestamp = Long.valueOf(partsn[1]);
            newtext = new ByteArray(partsn[0]);

        }
        else{
            tzDerivedTimestamp = System.currentTimeMillis() + UserSession.getTimeAdjustment();
            newtext = message;
        }

        // The split runs on the text without the marker, so the marker and number never reach the
        // wire.
        List<ByteArray> multiPartMessages = splitMessageBySize(newtext, isE2E);

        List<Message> messages = new ArrayList<Message>();
        String callIDPrefix = generateCallIdPrefix(signalling.getUserName());
        int part = 0;

        for (ByteArray msg : multiPartMessages)
        {
            Message message2 = new Message();
            // The suffix is the zero-based part index padded to two digits, so parts with prefix P
            // get P00, P01 and P02.
            message2.setCallID(callIDPrefix + (part < 10 ? "0" : "") + part);
            String msgcntnt = msg.toString();
            // For a file send without a confide file name, sendFILE:{{{path:::::caption}}} is
            // rebuilt as sendFILE:{{{path:::::caption{{caption}},remoteCallID{{ID}}}}}, with an
            // empty caption when none was given. Zipped long-text content is left as it is.
            if(!TextUtils.isEmpty(filePath) && TextUtils.isEmpty(confideFileName) && !msgcntnt.contains( "{{text/plain}},zipped{{true}}"))
            {
                String fpath = msgcntnt.replace("sendFILE:{{{", "").replace("}}}", "");
                if(fpath.contains(":::::"))
                {
                    String[] parts = fpath.split(":::::");
                    if(parts.length>1)
                        msgcntnt = "sendFILE:{{{"+parts[0]+":::::caption{{"+parts[1]+"}},remoteCallID{{"+message2.getCallID()+"}}}}}";
                    else
                        msgcntnt = "sendFILE:{{{"+fpath+":::::caption{{}},remoteCallID{{"+message2.getCallID()+"}}}}}";
                }
                else
                    msgcntnt = "sendFILE:{{{"+fpath+":::::caption{{}},remoteCallID{{"+message2.getCallID()+"}}}}}";
            }
            // Zipped long-text content marks the part as multipart-long and keeps the text before
            // ::::: as the original file path.
            if(msgcntnt.contains("{{text/plain}},zipped{{true}}"))
            {
                message2.setMultipartLong(true);
                message2.setOriginalFilePath(msgcntnt.split(":::::")[0].replace("sendFILE:{{{", ""));
            }
            message2.setFromUser(signalling.getUserName());
            message2.setFromTag(String.valueOf(message2.getCallID().hashCode()).substring(1));
            message2.setMsgContent(new ByteArray(msgcntnt));
            message2.setMsgStatus(MessageStatus.IM_SEND_TRYING);
            message2.setMsgType(MessageType.IM_SEND);
            // Each part takes the next CSeq number, so the parts of one message get consecutive
            // numbers.
            message2.setSequenceNumber(++sequenceCounter);
            message2.setTimeStamp(tzDerivedTimestamp);
            if (!TextUtils.isEmpty(filePath))
            {
                message2.setFilePath(filePath);
            }
            if (!TextUtils.isEmpty(confideFileName)) {
                message2.setConfideFileName(confideFileName);
            }

            message2.setToTag(signalling.localTag.toString());
            message2.setUser(sendTo);
            message2.setE2E(isE2E);
            message2.setiTelBurnAfterInSecond(burnTime);
            if (isGroup)
            {
                message2.setGroupId(sendTo);
            }

            message2.setIsConfideChat(isConfideChat);
            // OCID defaults to the part's own call ID, and the originator to this user unless the
            // caller supplied one.
            message2.setOcid(message2.getCallID());
            if(!TextUtils.isEmpty(msgOriginator))
                message2.setMsgOriginator(msgOriginator);
            else
                message2.setMsgOriginator(message2.getFromUser());

            if(orgMsg!=null && orgMsg.length>0)
                message2.setOrgmessage(orgMsg);

            if(!TextUtils.isEmpty(qcid))
                message2.setQcid(qcid);

            if(!TextUtils.isEmpty(mimeType))
                message2.setqMIMEType(mimeType);

            ByteArray branch = new ByteArray();
            branch.append("z9hG4bK21584");
            SipProvider.appendRandomBranch(branch);
            message2.setBranch(branch.toString());

            // Only multipart messages are numbered. multiPartNumber counts from 1 (1/3, 2/3, 3/3)
            // while the call ID suffix counts from 00. A single part keeps multiPart false and
            // suffix 00.
            if (multiPartMessages.size() > 1)
            {
                message2.multiPart = true;
                part++;
                message2.multiPartNumber = part + "/" + multiPartMessages.size();
            }

            messages.add(message2);
        }
        return messages;
    }

    /**
     * Like buildRegularMessages, but for scheduled text. Each part carries the schedule as its
     * send-in-future time and forgt as its FORGT flag. Burn time is set only when positive, which
     * leaves Message's default otherwise.
     */
    private List<Message> buildFutureMessages(String sendTo, ByteArray message, long futureTimestamp, boolean isGroup, short forgt, long burnTime, int isE2E)
    {
        List<ByteArray> multiPartMessages = splitMessageBySize(message, isE2E);

        List<Message> messages = new ArrayList<Message>();
        // One adjusted current time is shared by all parts, which is the value the receiver groups
        // them by.
        long localTimestamp = System.currentTimeMillis() + UserSession.getTimeAdjustment();
        String callIDPrefix = generateCallIdPrefix(signalling.getUserName());
        int part = 0;

        for (ByteArray msg : multiPartMessages)
        {
            Message message2 = new Message();
            message2.setCallID(callIDPrefix + (part < 10 ? "0" : "") + part);
            message2.setFromUser(signalling.getUserName());
            message2.setFromTag(String.valueOf(message2.getCallID().hashCode()).substring(1));
            message2.setMsgContent(msg);
            message2.setMsgStatus(MessageStatus.IM_SEND_TRYING);
            message2.setMsgType(MessageType.IM_SEND_IN_FUTURE);
            message2.setSequenceNumber(++sequenceCounter);
            message2.setTimeStamp(localTimestamp);
            message2.setSendInFutureTimeStamp(futureTimestamp);

            message2.setToTag(signalling.localTag.toString());
            message2.setSendOriginalTimestampFlag(forgt);
            message2.setUser(sendTo);
            message2.setE2E(isE2E);
            if (burnTime > 0L)
                message2.setiTelBurnAfterInSecond(burnTime);
            if (isGroup)
            {
                message2.setGroupId(sendTo);
            }

            ByteArray branch = new ByteArray();
            branch.append("z9hG4bK21584");
            SipProvider.appendRandomBranch(branch);
            message2.setBranch(branch.toString());

            if (multiPartMessages.size() > 1)
            {
                message2.multiPart = true;
                part++;
                message2.multiPartNumber = part + "/" + multiPartMessages.size();
            }

            messages.add(message2);
        }
        return messages;
    }

    /**
     * Scheduled file sends use the same MTSIMI timestamp handling and file rewriting as
     * buildRegularMessages. The timestamp argument becomes each part's send-in-future time, and
     * the file path goes on every part.
     */
    private List<Message> buildFutureFileMessages(String sendTo, ByteArray msg, long timestamp, boolean isGroup, String filePath, long burnTime, int isE2E)
    {

        long tzDerivedTimestamp;
        ByteArray newtext;
        if(msg.toString().contains("MTSIMI"))
        {
            String[] partsn = msg.toString().split("MTSIMI");
            tzDerivedTimestamp = Long.valueOf(partsn[1]);
            newtext = new ByteArray(partsn[0]);

        }
        else{
            tzDerivedTimestamp = System.currentTimeMillis() + UserSession.getTimeAdjustment();
            newtext = msg;
        }

        List<ByteArray> multiPartMessages = splitMessageBySize(newtext, isE2E);

        List<Message> messages = new ArrayList<Message>();
        String callIDPrefix = generateCallIdPrefix(signalling.getUserName());
        int part = 0;

        for (ByteArray message : multiPartMessages)
        {
            Message message2 = new Message();
            message2.setCallID(callIDPrefix + (part < 10 ? "0" : "") + part);

            String msgcntnt = message.toString();
            // Unlike buildRegularMessages there is no confide-file check here, so every non-zipped
            // part of a file send is rewritten with its remote call ID.
            if(!TextUtils.isEmpty(filePath) && !msgcntnt.contains( "{{text/plain}},zipped{{true}}"))
            {
                String fpath = msgcntnt.replace("sendFILE:{{{", "").replace("}}}", "");
                if(fpath.contains(":::::"))
                {
                    String[] parts = fpath.split(":::::");
                    if(parts.length>1)
                        msgcntnt = "sendFILE:{{{"+parts[0]+":::::caption{{"+parts[1]+"}},remoteCallID{{"+message2.getCallID()+"}}}}}";
                    else
                        msgcntnt = "sendFILE:{{{"+fpath+":::::caption{{}},remoteCallID{{"+message2.getCallID()+"}}}}}";
                }
                else
                    msgcntnt = "sendFILE:{{{"+fpath+":::::caption{{}},remoteCallID{{"+message2.getCallID()+"}}}}}";
            }


            if(msgcntnt.contains("{{text/plain}},zipped{{true}}"))
            {
                message2.setMultipartLong(true);
            }

            message2.setFromUser(signalling.getUserName());
            message2.setFromTag(String.valueOf(message2.getCallID().hashCode()).substring(1));
            message2.setMsgContent(new ByteArray(msgcntnt));
            message2.setMsgStatus(MessageStatus.IM_SEND_TRYING);
            message2.setMsgType(MessageType.IM_SEND_IN_FUTURE);
            message2.setSequenceNumber(++sequenceCounter);
            message2.setTimeStamp(tzDerivedTimestamp);
            message2.setSendInFutureTimeStamp(timestamp);

            message2.setToTag(signalling.localTag.toString());
            message2.setUser(sendTo);
            message2.setE2E(isE2E);

            if (burnTime > 0L)
                message2.setiTelBurnAfterInSecond(burnTime);

            if (isGroup)
            {
                message2.setGroupId(sendTo);
            }

            if (!TextUtils.isEmpty(filePath))
            {
                message2.setFilePath(filePath);
            }

            ByteArray branch = new ByteArray();
            branch.append("z9hG4bK21584");
            SipProvider.appendRandomBranch(branch);
            message2.setBranch(branch.toString());

            if (multiPartMessages.size() > 1)
            {
                message2.multiPart = true;
                part++;
                message2.multiPartNumber = part + "/" + multiPartMessages.size();
            }

            messages.add(message2);
        }
        return messages;
    }

    /**
     * Builds the replacement parts for an edit of callID. The new text is cut at 500 bytes
     * whatever the E2E setting. When the stored message had more parts than the edit, delete parts
     * for the surplus call IDs are queued first and stored rows beyond the new count are dropped.
     */
    private List<Message> buildEditMessages(String sendTo, ByteArray message, String callID, long timestamp, int editCount, boolean isGroup, int isE2E, int isConfideChat, ByteArray orgMsg, String msgOriginator, String qcid, String mimeType, String filePath)
    {
        Log.w("wowo", message.toString());

        // A fixed 500-byte split: the chunk size does not depend on isE2E here, unlike new sends.
        List<ByteArray> multiPartMessages = splitMessage(message);

        List<Message> messages = new ArrayList<Message>();
        // The number of stored rows for callID tells how many parts the message had before this
        // edit.
        Cursor cfer = DataHelper.getInstance(context).getMultipartsByCalleridLocal(callID);
        if (cfer.moveToFirst())
        {
            // Example: a message of 4 parts edited down to 2 queues delete parts for suffixes 02
            // and 03, asks DataHelper to remove stored parts using the value 3, and returns the
            // edit parts 00 and 01.
            if (cfer.getCount() > multiPartMessages.size())
            {
                // the edited message has fewer parts than before
                List<ByteArray> tmpLst = new ArrayList<ByteArray>();
                do
                {
                    tmpLst.add(new ByteArray(cfer.getString(cfer.getColumnIndex("messagecontent")).getBytes()));
                } while (cfer.moveToNext());

                List<Message> tempMessages = fillEditRemainder(tmpLst, messages, sendTo, callID, timestamp, isGroup, isE2E, isConfideChat, orgMsg, msgOriginator, qcid, mimeType, multiPartMessages.size(), filePath);
                for (Message msgTmp : tempMessages)
                {
                    enqueueMessage(msgTmp);
                }
                startProcessorThread();

                DataHelper.getInstance(context).deleteMultipartsBelow(callID, multiPartMessages.size() + 1);

                return fillEditMessages(multiPartMessages, messages, sendTo, callID, timestamp, editCount, isGroup, isE2E, isConfideChat, orgMsg, msgOriginator, qcid, mimeType, filePath);
            }
            else
            {
                // A delete whose part count did not shrink removes all stored parts of the
                // message.
                if (editCount == -1)
                {
                    DataHelper.getInstance(context).deleteMultipartsByCalleridLocal(callID);
                }

                return fillEditMessages(multiPartMessages, messages, sendTo, callID, timestamp, editCount, isGroup, isE2E, isConfideChat, orgMsg, msgOriginator, qcid, mimeType, filePath);
            }
        }
        else
        {
            return fillEditMessages(multiPartMessages, messages, sendTo, callID, timestamp, editCount, isGroup, isE2E, isConfideChat, orgMsg, msgOriginator, qcid, mimeType, filePath);
        }
    }

    /**
     * Creates one IM_EDIT part per chunk under the edited call ID's prefix, so each part replaces
     * the part with the same suffix. All parts carry the given timestamp and edit count, and the
     * list passed in is cleared and reused as the result. OCID and originator are set only outside
     * confide chat.
     */
    private List<Message> fillEditMessages(List<ByteArray> multiPartMessages, List<Message> messages, String sendTo, String callID, long timestamp, int editCount, boolean isGroup, int isE2E, int isConfideChat, ByteArray orgMsg, String msgOriginator, String qcid, String mimeType, String filePath)
    {
        messages.clear();

        int part = 0;
        // Assumes callID ends with the two-digit suffix the builders append. A call ID shorter
        // than two characters throws here.
        String callIDPrefix = callID.substring(0, callID.length() - 2);

        for (ByteArray msg : multiPartMessages)
        {
            Message message2 = new Message();
            if (part <= 9)
            {
                message2.setCallID(callIDPrefix + "0" + part);
            }
            else
            {
                message2.setCallID(callIDPrefix + part);
            }

            Log.w("wowo", "liszr sz : " + messages.size() + message2.getCallID() + " " + msg.toString());

            message2.setFromUser(signalling.getUserName());
            message2.setFromTag(String.valueOf(message2.getCallID().hashCode()).substring(1));
            message2.setMsgContent(msg);
            message2.setMsgStatus(MessageStatus.IM_SEND_TRYING);
            message2.setMsgType(MessageType.IM_EDIT);
            message2.setSequenceNumber(++sequenceCounter);
            message2.setTimeStamp(timestamp);
            message2.setEditCount(editCount);
            message2.setE2E(isE2E);
            message2.setIsConfideChat(isConfideChat);

            message2.setToTag(signalling.localTag.toString());
            message2.setUser(sendTo);
            message2.setFilePath(filePath);

            // In confide chat OCID is left empty, and sendSipMessage later fills an empty OCID
            // with the call ID.
            if (isConfideChat == 0)
                message2.setOcid(message2.getCallID());
            if (isGroup)
            {
                message2.setGroupId(sendTo);
            }

            if (isConfideChat == 0)
            {
                if(!TextUtils.isEmpty(msgOriginator))
                    message2.setMsgOriginator(msgOriginator);
                else
                    message2.setMsgOriginator(message2.getFromUser());
            }

            if(orgMsg!=null && orgMsg.length>0)
                message2.setOrgmessage(orgMsg);

            if(!TextUtils.isEmpty(qcid))
                message2.setQcid(qcid);

            if(!TextUtils.isEmpty(mimeType))
                message2.setQcid(mimeType);

            if(msg.toString().contains("{{text/plain}},zipped{{true}}"))
            {
                message2.setMultipartLong(true);
            }

            ByteArray branch = new ByteArray();
            branch.append("z9hG4bK21584");
            SipProvider.appendRandomBranch(branch);
            message2.setBranch(branch.toString());

            if (multiPartMessages.size() > 1)
            {
                message2.multiPart = true;
                part++;
                message2.multiPartNumber = part + "/" + multiPartMessages.size();
            }

            messages.add(message2);
        }

        return messages;
    }

    /**
     * Builds delete parts, each with edit count -1, for the call ID suffixes from firstPart up to
     * the old part count minus one, numbered firstPart+1 onward out of the old count. With 4 old
     * parts and firstPart 2, it yields suffixes 02 and 03, numbered 3/4 and 4/4.
     */
    private List<Message> fillEditRemainder(List<ByteArray> multiPartMessages, List<Message> messages, String sendTo, String callID, long timestamp, boolean isGroup, int isE2E, int isConfideChat, ByteArray orgMsg, String msgOriginator, String qcid, String mimeType, int firstPart, String filePath)
    {
        int part = firstPart;
        String callIDPrefix = callID.substring(0, callID.length() - 2);

        // The loop runs the old count minus firstPart times.
        for (int index = part - 1; index < multiPartMessages.size() - 1; index++)
        {
            ByteArray msg = multiPartMessages.get(index);
            Message message2 = new Message();
            if (part <= 9)
            {
                message2.setCallID(callIDPrefix + "0" + part);
            }
            else
            {
                message2.setCallID(callIDPrefix + part);
            }

            message2.setFromUser(signalling.getUserName());
            message2.setFromTag(String.valueOf(message2.getCallID().hashCode()).substring(1));
            message2.setMsgContent(msg);
            message2.setMsgStatus(MessageStatus.IM_SEND_TRYING);
            message2.setMsgType(MessageType.IM_EDIT);
            message2.setSequenceNumber(++sequenceCounter);
            message2.setTimeStamp(timestamp);
            // Edit count -1 is the value parseMessage treats as a delete of the message with that
            // call ID.
            message2.setEditCount(-1);
            message2.setE2E(isE2E);
            message2.setIsConfideChat(isConfideChat);

            message2.setToTag(signalling.localTag.toString());
            message2.setUser(sendTo);
            message2.setFilePath(filePath);

            if(msg.toString().contains("{{text/plain}},zipped{{true}}"))
            {
                message2.setMultipartLong(true);
            }

            if (isConfideChat == 0)
                message2.setOcid(message2.getCallID());
            if (isGroup)
            {
                message2.setGroupId(sendTo);
            }

            if (isConfideChat == 0)
            {
                if(!TextUtils.isEmpty(msgOriginator))
                    message2.setMsgOriginator(msgOriginator);
                else
                    message2.setMsgOriginator(message2.getFromUser());
            }
            if(orgMsg!=null && orgMsg.length>0)
                message2.setOrgmessage(orgMsg);

            if(!TextUtils.isEmpty(qcid))
                message2.setQcid(qcid);

            if(!TextUtils.isEmpty(mimeType))
                message2.setQcid(mimeType);

            ByteArray branch = new ByteArray();
            branch.append("z9hG4bK21584");
            SipProvider.appendRandomBranch(branch);
            message2.setBranch(branch.toString());

            if (multiPartMessages.size() > 1)
            {
                message2.multiPart = true;
                part++;
                message2.multiPartNumber = part + "/" + multiPartMessages.size();
            }

            messages.add(message2);
        }

        return messages;
    }

    /**
     * Scheduled edit. The text is split at 500 bytes, and each part reuses the edited call ID's
     * prefix. Each part carries the schedule as its send-in-future time, the old timestamp, the
     * edit count and the FORGT flag. Text with an MTSIMI suffix supplies its own timestamp, as
     * with new messages.
     */
    private List<Message> buildFutureEditMessages(String sendTo, ByteArray message, String callID, long futureTimestamp, long nowTimestamp, int editCount, boolean isGroup, short forgt, long burnTime, int isE2E, String filePath)
    {
        long localTimestamp;
        if(message.toString().contains("MTSIMI"))
        {
            String[] partsn = message.toString().split("MTSIMI");
            localTimestamp = Long.valueOf(partsn[1]);
            message = new ByteArray(partsn[0]);
        }
        else
            localTimestamp = System.currentTimeMillis() + UserSession.getTimeAdjustment();
        List<ByteArray> multiPartMessages = splitMessage(message);
        List<Message> messages = new ArrayList<Message>();
        int part = 0;
        // The prefix is the call ID minus its last two characters, so part 00 of the scheduled
        // edit targets part 00 of the edited message.
        String callIDPrefix = callID.substring(0, callID.length() - 2);

        for (ByteArray msg : multiPartMessages)
        {
            Message message2 = new Message();
            message2.setCallID(callIDPrefix + (part < 10 ? "0" : "") + part);
            message2.setFromUser(signalling.getUserName());
            message2.setFromTag(String.valueOf(message2.getCallID().hashCode()).substring(1));
            message2.setMsgContent(msg);
            message2.setMsgStatus(MessageStatus.IM_SEND_TRYING);
            message2.setMsgType(MessageType.IM_FUTURE_EDIT);
            message2.setSequenceNumber(++sequenceCounter);
            message2.setTimeStamp(localTimestamp);
            message2.setSendInFutureTimeStamp(futureTimestamp);
            message2.setOldTimeStamp(nowTimestamp);

            message2.setToTag(signalling.localTag.toString());
            message2.setEditCount(editCount);
            message2.setUser(sendTo);
            message2.setE2E(isE2E);
            message2.setFilePath(filePath);

            if(msg.toString().contains("{{text/plain}},zipped{{true}}"))
            {
                message2.setMultipartLong(true);
            }

            if (burnTime > 0L)
                message2.setiTelBurnAfterInSecond(burnTime);

            message2.setSendOriginalTimestampFlag(forgt);

            if (isGroup)
            {
                message2.setGroupId(sendTo);
            }

            ByteArray branch = new ByteArray();
            branch.append("z9hG4bK21584");
            SipProvider.appendRandomBranch(branch);
            message2.setBranch(branch.toString());

            if (multiPartMessages.size() > 1)
            {
                message2.multiPart = true;
                part++;
                message2.multiPartNumber = part + "/" + multiPartMessages.size();
            }

            messages.add(message2);
        }

        return messages;
    }

    /**
     * Cuts text into 500-byte parts for edits, independent of E2E. Apart from the fixed size it
     * works like splitMessageBySize.
     */
    private static List<ByteArray> splitMessage(ByteArray textArray)
    {
        int startIndex = 0;
        boolean isLast = false;
        int chunk = 500;

        byte[] textBytes = textArray.getBytes();

        List<ByteArray> multiPart = new ArrayList<ByteArray>();

        do
        {
            // The last chunk takes whatever bytes remain. An empty text yields one empty part, and
            // 1200 bytes yield parts of 500, 500 and 200 when no cut falls inside a character.
            if (startIndex + chunk >= textBytes.length)
            {
                chunk = textBytes.length - startIndex;
                isLast = true;
            }
            else
            {
                isLast = false;
            }

            ByteArray lastPart = new ByteArray(textBytes, startIndex, chunk);
            String part = lastPart.toString();

            CharsetDecoder decoder = Charset.forName("UTF-8").newDecoder();
            decoder.onMalformedInput(CodingErrorAction.REPORT);
            decoder.onUnmappableCharacter(CodingErrorAction.REPORT);

            ByteBuffer bb;
            CharBuffer bc = null;

            // Only non-final parts whose text is longer than 25 characters are checked. They are
            // shortened one byte per try, for at most 21 tries, until strict UTF-8 decoding
            // succeeds. Example: if a three-byte character starts at byte 498, the 500-byte cut
            // fails, 499 fails and 498 decodes, so the next part starts at byte 498.
            if (!isLast && part.length() > 25)
            {
                // shorten the part until it ends on a complete UTF-8 character
                ByteArray buf = new ByteArray(lastPart);
                boolean iBool = false;

                int counter = 20;

                while (!iBool && counter >= 0)
                {
                    try
                    {
                        bb = ByteBuffer.wrap(buf.getBytes());
                        bc = decoder.decode(bb);
                        iBool = true;
                    }
                    catch (Exception ex)
                    {
                        buf.length--;
                        iBool = false;
                        counter--;
                    }
                }

                String finalMessage;

                // If no shortened form decoded within the tries, the uncut part is kept as it is.
                if (bc == null)
                    finalMessage = lastPart.toString();
                else
                    finalMessage = bc.toString();

                multiPart.add(new ByteArray(finalMessage));

                // The next part starts after the bytes actually kept, measured by re-encoding the
                // decoded text, so the bytes trimmed off begin the next part.
                startIndex += finalMessage.getBytes().length;

                Log.i("IMMessageProcessor", "Part: " + multiPart.size() + " message: " + finalMessage);
            }
            else
            {
                multiPart.add(lastPart);
                startIndex += lastPart.length;
                Log.i("IMMessageProcessor", "Part: " + multiPart.size() + " message: " + part);
            }

        } while (!isLast);

        return multiPart;
    }

    /**
     * Split a message by a default length
     *
     * @param textArray
     *            The input byte array
     * @param isE2E
     *            1 if encrypted, 0 otherwise
     * @return An array of byte arrays
     */
    private static List<ByteArray> splitMessageBySize(ByteArray textArray, int isE2E)
    {
        int startIndex = 0;
        boolean isLast = false;
        // E2E text is cut at 200 bytes and plain text at 500. sendSipMessage later encrypts each
        // part separately.
        int chunk = (isE2E == 1 ? 200 : 500);

        byte[] textBytes = textArray.getBytes();

        List<ByteArray> multiPart = new ArrayList<ByteArray>();

        do
        {
            if (startIndex + chunk >= textBytes.length)
            {
                chunk = textBytes.length - startIndex;
                isLast = true;
            }
            else
            {
                isLast = false;
            }

            ByteArray lastPart = new ByteArray(textBytes, startIndex, chunk);
            String part = lastPart.toString();

            CharsetDecoder decoder = Charset.forName("UTF-8").newDecoder();
            decoder.onMalformedInput(CodingErrorAction.REPORT);
            decoder.onUnmappableCharacter(CodingErrorAction.REPORT);

            ByteBuffer bb;
            CharBuffer bc = null;

            // Same shortening as in splitMessage: a cut inside a multibyte character fails strict
            // decoding and is moved back byte by byte.
            if (!isLast && part.length() > 25)
            {
                // shorten the part until it ends on a complete UTF-8 character
                ByteArray buf = new ByteArray(lastPart);
                boolean iBool = false;

                int counter = 20;

                while (!iBool && counter >= 0)
                {
                    try
                    {
                        bb = ByteBuffer.wrap(buf.getBytes());
                        bc = decoder.decode(bb);
                        iBool = true;
                    }
                    catch (Exception ex)
                    {
                        buf.length--;
                        iBool = false;
                        counter--;
                    }
                }

                String finalMessage;

                if (bc == null)
                    finalMessage = lastPart.toString();
                else
                    finalMessage = bc.toString();

                multiPart.add(new ByteArray(finalMessage));

                startIndex += finalMessage.getBytes().length;

                Log.i("IMMessageProcessor", "Part: " + multiPart.size() + " message: " + finalMessage);
            }
            else
            {
                multiPart.add(lastPart);
                startIndex += lastPart.length;
                Log.i("IMMessageProcessor", "Part: " + multiPart.size() + " message: " + part);
            }

        } while (!isLast);

        return multiPart;
    }

    /**
     * Returns a call ID based on given parameters
     *
     * @param username
     *            Username
     * @return The constructed call ID
     */
    private static String generateCallIdPrefix(String username)
    {
        // Prefix example: the last six digits of the millisecond clock (a 13-digit time of
        // 1234567890123 gives 890123), then the user name, then a random non-negative number
        // divided by 10000, so 12345678 gives 1234. The builders add the two-digit part suffix.
        String timestampString = Long.toString(System.currentTimeMillis());

        if (timestampString.length() > 9)
        {
            timestampString = timestampString.substring(7);
        }

        return timestampString + username + (DialerUtils.randomNonNegativeInt() / 10000);
    }

    /**
     * Starts a new worker when none exists or the previous one has ended, which includes the
     * unstarted thread built by the constructor. Otherwise it interrupts the live worker to
     * trigger an immediate pass. running is set in both branches, so a thread that was told to
     * stop keeps looping if it has not yet exited.
     */
    private synchronized void startProcessorThread()
    {
        if (processorThread == null || !processorThread.isAlive())
        {
            processorThread = new ProcessorThread();
            running = true;
            processorThread.start();
        }
        else
        {
            running = true;
            processorThread.interrupt();
        }
    }

    /**
     * Stops the processing of messages
     */
    public final void stopProcessing()
    {
        // Clears running, interrupts the worker out of its sleep and waits for it to exit before
        // saving. It does nothing, not even save, while running is false, which is the state
        // before the first start.
        if (running)
        {
            running = false;
            if(processorThread!= null)
            {
                processorThread.interrupt();
                try {
                    processorThread.join();
                } catch (InterruptedException e) {
                    // ignore
                }
            }

            saveQueue();

            Log.i("devuser", "devuser here stopMessageProcessor");
        }
    }

    /**
     * Maps an outgoing part to a MessagePart row. The second argument becomes the local call ID,
     * and the part's from user or its group ID fills the matching column. The n/m part number is
     * split into part and total, and the row is marked outgoing and decrypted.
     */
    private static MessagePart toDbRecord(Message message, String messageBody)
    {
        MessagePart db = new MessagePart();
        db.setCallId(message.getCallID());
        db.setLocalCallId(messageBody);

        // From or GroupID
        if(TextUtils.isEmpty(message.getGroupId()))
        {
            db.setNumber(message.getFromUser());
            db.setGroupId("");
        }
        else
        {
            db.setNumber("");
            db.setGroupId(message.getGroupId());
        }

        // Single parts are stored as 1 of 1, and multipart values such as 2/3 give part 2 and
        // total 3.
        if (message.isMultiPart())
        {
            db.setPartNumber(Integer.parseInt(message.multiPartNumber.split("/")[0]));
            db.setTotalParts(Integer.parseInt(message.multiPartNumber.split("/")[1]));
        }
        else
        {
            db.setPartNumber(1);
            db.setTotalParts(1);
        }

        db.setDecrypted(1);
        db.setOutgoing(1);

        db.setDate(message.getTimeStamp());
        db.setContent(message.getMsgContent().toString());

        return db;
    }

    /**
     * Replaces each CRLF and then each remaining LF with a space, so a\r\nb\nc becomes a b c. Null
     * or empty input is returned unchanged. The result is written inside the single-line
     * X-iTelInfo header.
     */
    private static ByteArray flattenNewlines(ByteArray bodyBytes)
    {
        if (bodyBytes == null || bodyBytes.length == 0)
        {
            return bodyBytes;
        }
        return new ByteArray(bodyBytes.toString().replace("\r\n", " ").replace("\n", " "));
    }

    /**
     * Processes a given Message and outputs a SIP message in the correct format. It holds the
     * processor's lock, as parseMessage does, so an answer read while the processor thread writes a
     * copy again changes none of its fields (its type among them) halfway.
     *
     * @param message
     *            The SIP Message object
     */
    public final synchronized void sendSipMessage(Message message)
    {

        // Nothing is written for types that need no reply of ours (100 Trying, ACK received), for
        // INVALID or missing types, or when there is no target user.
        if (message.getMsgType() == null
                || message.getMsgType() == MessageType.INVALID
                || message.getMsgType() == MessageType.IM_100_TRYING
                || message.getMsgType() == MessageType.IM_ACK_RECV
                || TextUtils.isEmpty(message.getUser()))
        {
            return;
        }

        ByteArray messageContent = null;
        ByteArray messageContentOriginal = null;

        // Only message-carrying types are encrypted. Each part uses the group's or buddy's nonce
        // and public key when E2E is 1 and both keys exist. Otherwise the plain content is sent
        // and E2E is switched off on the message itself, which changes the queued entry and the
        // e2e value written in the headers below.
        if (message.getMsgType() == MessageType.IM_SEND || message.getMsgType() == MessageType.IM_SEND_IN_FUTURE || message.getMsgType() == MessageType.IM_EDIT || message.getMsgType() == MessageType.IM_FUTURE_EDIT)
        {
            // message encryption
            if (!TextUtils.isEmpty(message.getGroupId()))
            {
                KeyBundle keyBundle = DataHelper.getInstance(signalling.getDialerService()).getGroupKeys(message.getGroupId());

                if (keyBundle.nonce != null && keyBundle.publicKey != null && message.getE2E() == 1)
                {
                    byte[] encrypted = End2EndEncryption.encrypt(message.getMsgContent().getBytes(), keyBundle.nonce, keyBundle.publicKey);

                    messageContent = new ByteArray(2000);

                    messageContent.append(encrypted);
                    messageContent.length = encrypted.length;
                }
                else
                {
                    messageContent = message.getMsgContent();
                    message.setE2E(0);
                }

            }
            else
            {
                KeyBundle keyBundle = DataHelper.getInstance(signalling.getDialerService()).getBuddyKeys(message.getUser());

                if (keyBundle.nonce != null && keyBundle.publicKey != null && message.getE2E() == 1)
                {
                    byte[] encrypted = End2EndEncryption.encrypt(message.getMsgContent().getBytes(), keyBundle.nonce, keyBundle.publicKey);
                    messageContent = new ByteArray(2000);

                    messageContent.append(encrypted);
                    messageContent.length = encrypted.length;
                }
                else
                {
                    messageContent = message.getMsgContent();
                    message.setE2E(0);
                }

            }

            // A second copy, encrypted with E2ESessionState's authToken and deviceKey, is prepared
            // for X-iTelOrgIM only when E2E survived the key check.
            if (message.getE2E() == 1)
            {
                byte[] encrypted = End2EndEncryption.encrypt(message.getMsgContent().getBytes(), E2ESessionState.authToken, E2ESessionState.deviceKey);
                messageContentOriginal = new ByteArray(2000);

                messageContentOriginal.append(encrypted);
                messageContentOriginal.length = encrypted.length;
            }
        }

        try
        {
            ByteArray tempBuffer = new ByteArray(1500);

            // Request line. Sends use MESSAGE, group subscribe uses SUBSCRIBE, group and seen
            // updates use UPDATE, group info uses INFO, and our ACKs use ACK. Answers to received
            // messages, seen reports and group notices get a bare 200 OK status line.
            switch (message.getMsgType())
            {
                case IM_SEND:
                case IM_SEND_IN_FUTURE:
                case IM_EDIT:
                case IM_FUTURE_EDIT:
                    tempBuffer.append("MESSAGE sip:");
                    tempBuffer.append(message.getUser());
                    tempBuffer.append("@");
                    SipProvider.appendSwitchAddress(tempBuffer);
                    tempBuffer.append(" SIP/2.0\r\n");

                    break;

                case IM_RECEIVE:
                case IM_SEEN_RECV:
                case IM_GROUP_SUBSCRIBE_RECV:
                case IM_GROUP_UPDATE_RECV:
                    tempBuffer.append("SIP/2.0 200 OK\r\n");
                    break;

                case IM_ACK_SEND:
                    tempBuffer.append("ACK sip:");
                    tempBuffer.append(message.getUser());
                    tempBuffer.append("@");
                    SipProvider.appendSwitchAddress(tempBuffer);
                    tempBuffer.append(" SIP/2.0\r\n");

                    break;

                case IM_GROUP_SUBSCRIBE_SEND:
                    tempBuffer.append("SUBSCRIBE sip:");
                    tempBuffer.append(message.getUser());
                    tempBuffer.append("@");
                    SipProvider.appendSwitchAddress(tempBuffer);
                    tempBuffer.append(" SIP/2.0\r\n");

                    break;

                case IM_GROUP_UPDATE_SEND:
                case IM_SEEN_SEND:
                    tempBuffer.append("UPDATE sip:");
                    tempBuffer.append(message.getUser());
                    tempBuffer.append("@");
                    SipProvider.appendSwitchAddress(tempBuffer);
                    tempBuffer.append(" SIP/2.0\r\n");

                    break;

                case IM_GROUP_INFO_SEND:
                    tempBuffer.append("INFO sip:");
                    tempBuffer.append(message.getUser());
                    tempBuffer.append("@");
                    SipProvider.appendSwitchAddress(tempBuffer);
                    tempBuffer.append(" SIP/2.0\r\n");

                    break;

                default:
                    break;

            }

            // Via carries the provider's local host and port with rport. A message without a
            // stored branch gets a fixed prefix plus random text for this send only, so each
            // resend of it differs.
            tempBuffer.append("Via: SIP/2.0/UDP ");
            tempBuffer.append(signalling.localHost);
            tempBuffer.append(':');
            tempBuffer.append(signalling.localPort);
            tempBuffer.append(";rport;branch=");

            if (message.getBranch().length() == 0)
            {
                tempBuffer.append("z9hGad4bKWMS21584");

                SipProvider.appendRandomBranch(tempBuffer);
            }
            else
                tempBuffer.append(message.getBranch());

            tempBuffer.append("\r\nFrom: ");
            tempBuffer.append("<sip:");
            tempBuffer.append(message.getFromUser());
            tempBuffer.append("@");
            SipProvider.appendSwitchAddress(tempBuffer);
            tempBuffer.append(">;tag=");
            tempBuffer.append(message.getFromTag());
            tempBuffer.append("\r\n");

            // For plain sends and group requests, the group ID replaces the user in To; other
            // types always use the user. Builder parts set both fields from the same target, so
            // for edits and scheduled parts the two are equal anyway.
            tempBuffer.append("To: <sip:");

            switch (message.getMsgType())
            {
                case IM_SEND:
                case IM_GROUP_SUBSCRIBE_SEND:
                case IM_GROUP_UPDATE_SEND:
                case IM_SEEN_SEND:
                case IM_GROUP_INFO_SEND:
                    if (!TextUtils.isEmpty(message.getGroupId()))
                    {
                        tempBuffer.append(message.getGroupId());
                    }
                    else
                    {
                        tempBuffer.append(message.getUser());
                    }
                    break;

                default:
                    tempBuffer.append(message.getUser());
                    break;

            }

            tempBuffer.append("@");
            SipProvider.appendSwitchAddress(tempBuffer);
            tempBuffer.append(">");

            // Only answers and ACKs repeat the To tag, which was taken from the incoming text or
            // generated in parseMessage.
            switch (message.getMsgType())
            {
                case IM_RECEIVE:
                case IM_ACK_SEND:
                case IM_GROUP_SUBSCRIBE_RECV:
                case IM_GROUP_UPDATE_RECV:
                case IM_SEEN_RECV:
                    if (message.getToTag().length() != 0)
                    {
                        tempBuffer.append(";");
                        tempBuffer.append("tag=");
                        tempBuffer.append(message.getToTag());
                    }
                    break;
                default:
                    break;

            }

            tempBuffer.append("\r\n");
            tempBuffer.append("Call-ID: ");
            tempBuffer.append(message.getCallID());
            tempBuffer.append("\r\n");
            // CSeq uses the message's sequence number and the method of the request it belongs to,
            // so answers name the method they answer.
            tempBuffer.append("CSeq: ");
            tempBuffer.append(message.getSequenceNumber());

            switch (message.getMsgType())
            {
                // In the answer to a received message, the edit count is echoed from the message.
                // When that is 0, the stored count for this call ID is looked up and written only
                // if it is non-zero.
                case IM_RECEIVE:
                {
                    tempBuffer.append(" MESSAGE\r\n");
                    tempBuffer.append("Timestamp: ");
                    tempBuffer.append(message.getTimeStamp());
                    tempBuffer.append("\r\n");

                    if (!TextUtils.isEmpty(message.getGroupId()))
                    {
                        tempBuffer.append("Event: Group Chat\r\n");
                        tempBuffer.append("X-GroupID: ").append(message.getGroupId()).append("\r\n");
                    }

                    if (message.getEditCount() != 0)
                    {
                        tempBuffer.append("X-iTelEditCount: ");
                        tempBuffer.append(message.getEditCount());
                        tempBuffer.append("\r\n");
                    }
                    else
                    {
                        int count;
                        if (TextUtils.isEmpty(message.getGroupId()))
                        {
                            count = DataHelper.getInstance(signalling.getDialerService()).getMessageEditCount(message.getCallID());
                        }
                        else
                        {
                            count = DataHelper.getInstance(signalling.getDialerService()).getGroupEditCount(message.getCallID());
                        }
                        if (count != 0)
                        {
                            tempBuffer.append("X-iTelEditCount: ");
                            tempBuffer.append(count);
                            tempBuffer.append("\r\n");
                        }
                    }
                    break;
                }

                case IM_GROUP_SUBSCRIBE_RECV:
                    tempBuffer.append(" SUBSCRIBE\r\n");
                    tempBuffer.append("Timestamp: ");
                    tempBuffer.append(message.getTimeStamp());
                    tempBuffer.append("\r\n");

                    if (!TextUtils.isEmpty(message.getGroupId()))
                    {
                        tempBuffer.append("Event: Group Chat\r\n");
                        tempBuffer.append("X-GroupID: ").append(message.getGroupId()).append("\r\n");
                    }
                    break;

                case IM_GROUP_UPDATE_RECV:
                    tempBuffer.append(" UPDATE\r\n");
                    tempBuffer.append("Timestamp: ");
                    tempBuffer.append(message.getTimeStamp());
                    tempBuffer.append("\r\n");
                    break;

                // Seen reports and their answers follow the same edit count rule as message
                // answers.
                case IM_SEEN_SEND:
                case IM_SEEN_RECV:
                {
                    tempBuffer.append(" UPDATE\r\n");
                    tempBuffer.append("Timestamp: ");
                    tempBuffer.append(message.getTimeStamp());
                    tempBuffer.append("\r\n");

                    if (message.getEditCount() != 0)
                    {
                        tempBuffer.append("X-iTelEditCount: ");
                        tempBuffer.append(message.getEditCount());
                        tempBuffer.append("\r\n");
                    }
                    else
                    {
                        int count;
                        if (TextUtils.isEmpty(message.getGroupId()))
                        {
                            count = DataHelper.getInstance(signalling.getDialerService()).getMessageEditCount(message.getCallID());
                        }
                        else
                        {
                            count = DataHelper.getInstance(signalling.getDialerService()).getGroupEditCount(message.getCallID());
                        }
                        if (count != 0)
                        {
                            tempBuffer.append("X-iTelEditCount: ");
                            tempBuffer.append(count);
                            tempBuffer.append("\r\n");
                        }
                    }
                    break;
                }

                case IM_SEND:
                {
                    tempBuffer.append(" MESSAGE\r\n");

                    if (!TextUtils.isEmpty(message.getGroupId()))
                    {
                        tempBuffer.append("Event: Group Chat\r\n");
                        tempBuffer.append("X-GroupID: ").append(message.getGroupId()).append("\r\n");
                    }

                    tempBuffer.append("Timestamp: ");
                    tempBuffer.append(message.getTimeStamp());
                    tempBuffer.append("\r\n");

                    // X-iTelInfo holds the semicolon-terminated key=value pairs that parseMessage
                    // reads back. e2e is always written; CC and FILE are written only in confide
                    // chat.
                    tempBuffer.append("X-iTelInfo: ");

                    tempBuffer.append("e2e=").append(message.getE2E()).append(";");

                    if (message.getIsConfideChat() == 1)
                    {
                        tempBuffer.append("CC=").append(message.getIsConfideChat()).append(";");

                        if (!TextUtils.isEmpty(message.getConfideFileName()))
                            tempBuffer.append("FILE=").append(message.getConfideFileName()).append(";");
                    }

                    // An empty OCID is filled with the call ID on the message itself, so later
                    // resends reuse it.
                    if (TextUtils.isEmpty(message.getOcid()))
                        message.setOcid(message.getCallID());

                    tempBuffer.append("OCID=").append(message.getOcid()).append(";");
                    // msglen lets the reader copy orgmessage by exact byte count even though it
                    // may contain ';' or spaces.
                    if (message.getOrgmessage() != null && message.getOrgmessage().length > 0) {
                        tempBuffer.append("msglen=").append(message.getOrgmessage().length).append(";");
                        tempBuffer.append("orgmessage=").append(message.getOrgmessage()).append(";");
                    }

                    if (!TextUtils.isEmpty(message.getMsgOriginator()))
                        tempBuffer.append("msgoriginator=").append(message.getMsgOriginator()).append(";");

                    if (!TextUtils.isEmpty(message.getQcid()))
                        tempBuffer.append("QCID=").append(message.getQcid()).append(";");

                    if (!TextUtils.isEmpty(message.getqMIMEType()))
                        tempBuffer.append("MIMEtype=").append(message.getqMIMEType()).append(";");

                    tempBuffer.append("\r\n");

                    // An explicit burn time above -1 is sent as it is. Otherwise a stored burn
                    // time for this call ID is looked up and sent only when it is positive.
                    if (message.getiTelBurnAfterInSecond() > -1L)
                    {
                        tempBuffer.append("X-iTelBurnAfter: ");
                        tempBuffer.append(message.getiTelBurnAfterInSecond());
                        tempBuffer.append("\r\n");
                    }
                    else
                    {
                        long timer;

                        if (TextUtils.isEmpty(message.getGroupId()))
                        {
                            timer = DataHelper.getExistingInstance().getMessageBurnTime(message.callID);
                        }
                        else
                        {
                            timer = DataHelper.getExistingInstance().getGroupMessageBurnTime(message.callID);
                        }

                        if (timer > 0)
                        {
                            tempBuffer.append("X-iTelBurnAfter: ");
                            tempBuffer.append(timer);
                            tempBuffer.append("\r\n");
                        }
                    }
                    break;
                }

                // Our ACK repeats the group headers for group calls and carries no other extras.
                case IM_ACK_SEND:
                    tempBuffer.append(" ACK\r\n");
                    if (!TextUtils.isEmpty(message.getGroupId()))
                    {
                        tempBuffer.append("Event: Group Chat\r\n");
                        tempBuffer.append("X-GroupID: ").append(message.getGroupId()).append("\r\n");
                    }
                    break;

                case IM_GROUP_SUBSCRIBE_SEND:
                {
                    tempBuffer.append(" SUBSCRIBE\r\n");
                    tempBuffer.append("Timestamp: ");
                    tempBuffer.append(message.getTimeStamp());
                    tempBuffer.append("\r\n");

                    tempBuffer.append("X-Members: ");

                    // the first member is left out of the header
                    String mbrs = message.getGroupMembers();
                    // Example: members u1;u2;u3 are sent as u2;u3.
                    String[] mbrs2 = mbrs.split(";");
                    mbrs = mbrs.replace(mbrs2[0] + ";", "");

                    tempBuffer.append(mbrs);
                    tempBuffer.append("\r\n");

                    if (message.getGroupType().length() > 0)
                    {
                        tempBuffer.append("X-iTelGroupType: ").append(message.getGroupType()).append("\r\n");
                    }

                    tempBuffer.append("X-iTelInfo: ");
                    tempBuffer.append("e2e=");
                    tempBuffer.append(message.getE2E());
                    if (message.isIsgroupForTask())
                        tempBuffer.append(";task=1");
                    tempBuffer.append("\r\n");

                    break;
                }

                // Group updates send X-Members only when a member list is set. In confide chat, CC
                // and FILE are appended to X-iTelInfo.
                case IM_GROUP_UPDATE_SEND:
                    tempBuffer.append(" UPDATE\r\n");
                    tempBuffer.append("Timestamp: ");
                    tempBuffer.append(message.getTimeStamp());
                    tempBuffer.append("\r\n");

                    if (message.getGroupMembers() != null && message.getGroupMembers().length() > 0)
                    {
                        tempBuffer.append("X-Members: ");
                        tempBuffer.append(message.getGroupMembers());
                        tempBuffer.append("\r\n");
                    }

                    if (message.getGroupType().length() > 0)
                    {
                        tempBuffer.append("X-iTelGroupType: ").append(message.getGroupType()).append("\r\n");
                    }

                    tempBuffer.append("X-iTelInfo: ");
                    tempBuffer.append("e2e=");
                    tempBuffer.append(message.getE2E());
                    if (message.getIsConfideChat() == 1)
                    {
                        tempBuffer.append(";").append("CC=").append(message.getIsConfideChat());

                        if (!TextUtils.isEmpty(message.getConfideFileName()))
                            tempBuffer.append("FILE=").append(message.getConfideFileName()).append(";");
                    }
                    tempBuffer.append("\r\n");

                    break;

                case IM_EDIT:
                {
                    tempBuffer.append(" MESSAGE\r\n");

                    if (!TextUtils.isEmpty(message.getGroupId()))
                    {
                        tempBuffer.append("Event: Group Chat\r\n");
                        tempBuffer.append("X-GroupID: ").append(message.getGroupId()).append("\r\n");
                    }

                    tempBuffer.append("Timestamp: ");
                    tempBuffer.append(message.getTimeStamp());
                    tempBuffer.append("\r\n");

                    tempBuffer.append("X-iTelEditCount: ");
                    tempBuffer.append(message.getEditCount());
                    tempBuffer.append("\r\n");

                    tempBuffer.append("X-iTelInfo: ");

                    tempBuffer.append("e2e=").append(message.getE2E()).append(";");

                    if (message.getIsConfideChat() == 1) {
                        tempBuffer.append("CC=").append(message.getIsConfideChat()).append(";");

                        if (!TextUtils.isEmpty(message.getConfideFileName()))
                            tempBuffer.append("FILE=").append(message.getConfideFileName()).append(";");
                    }

                    if (TextUtils.isEmpty(message.getOcid()))
                        message.setOcid(message.getCallID());

                    tempBuffer.append("OCID=").append(message.getOcid()).append(";");
                    if (message.getOrgmessage() != null && message.getOrgmessage().length > 0) {
                        tempBuffer.append("msglength=").append(message.getOrgmessage().length).append(";");
                        tempBuffer.append("orgmessage=").append(message.getOrgmessage()).append(";");
                    }
                    if (!TextUtils.isEmpty(message.getMsgOriginator()))
                        tempBuffer.append("msgoriginator=").append(message.getMsgOriginator()).append(";");

                    if (!TextUtils.isEmpty(message.getQcid()))
                        tempBuffer.append("QCID=").append(message.getQcid()).append(";");

                    if (!TextUtils.isEmpty(message.getqMIMEType()))
                        tempBuffer.append("MIMEtype=").append(message.getqMIMEType()).append(";");

                    tempBuffer.append("\r\n");

                    if (message.getiTelBurnAfterInSecond() > -1L)
                    {
                        tempBuffer.append("X-iTelBurnAfter: ");
                        tempBuffer.append(message.getiTelBurnAfterInSecond());
                        tempBuffer.append("\r\n");
                    }
                    else
                    {
                        long timer;

                        if (TextUtils.isEmpty(message.getGroupId()))
                        {
                            timer = DataHelper.getExistingInstance().getMessageBurnTime(message.callID);
                        }
                        else
                        {
                            timer = DataHelper.getExistingInstance().getGroupMessageBurnTime(message.callID);
                        }

                        if (timer > 0)
                        {
                            tempBuffer.append("X-iTelBurnAfter: ");
                            tempBuffer.append(timer);
                            tempBuffer.append("\r\n");
                        }
                    }
                    break;
                }

                case IM_SEND_IN_FUTURE:
                    tempBuffer.append(" MESSAGE\r\n");

                    if (!TextUtils.isEmpty(message.getGroupId()))
                    {
                        tempBuffer.append("Event: Group Chat\r\n");
                        tempBuffer.append("X-GroupID: ").append(message.getGroupId()).append("\r\n");
                    }

                    tempBuffer.append("Timestamp: ");
                    tempBuffer.append(message.getTimeStamp());
                    tempBuffer.append("\r\n");

                    tempBuffer.append("X-iTelSendTimestamp: ");
                    tempBuffer.append(message.getSendInFutureTimeStamp());
                    tempBuffer.append("\r\n");

                    tempBuffer.append("X-iTelInfo: ");

                    // Scheduled parts start X-iTelInfo with FORGT and add e2e only when it is 1,
                    // unlike immediate sends, which always write e2e.
                    tempBuffer.append("FORGT=");
                    tempBuffer.append(message.getSendOriginalTimestampFlag());

                    if (message.getE2E() == 1)
                        tempBuffer.append("; e2e=").append(message.getE2E());
                    tempBuffer.append(";");

                    if (message.getIsConfideChat() == 1)
                    {
                        tempBuffer.append("CC=").append(message.getIsConfideChat()).append(";");

                        if (!TextUtils.isEmpty(message.getConfideFileName()))
                            tempBuffer.append("FILE=").append(message.getConfideFileName()).append(";");
                    }

                    if (TextUtils.isEmpty(message.getOcid()))
                        message.setOcid(message.getCallID());

                    tempBuffer.append("OCID=").append(message.getOcid()).append(";");
                    if (message.getOrgmessage() != null && message.getOrgmessage().length > 0) {
                        tempBuffer.append("msglength=").append(message.getOrgmessage().length).append(";");
                        tempBuffer.append("orgmessage=").append(message.getOrgmessage()).append(";");
                    }
                    if (!TextUtils.isEmpty(message.getMsgOriginator()))
                        tempBuffer.append("msgoriginator=").append(message.getMsgOriginator()).append(";");

                    if (!TextUtils.isEmpty(message.getQcid()))
                        tempBuffer.append("QCID=").append(message.getQcid()).append(";");

                    if (!TextUtils.isEmpty(message.getqMIMEType()))
                        tempBuffer.append("MIMEtype=").append(message.getqMIMEType()).append(";");

                    tempBuffer.append("\r\n");

                    if (message.getiTelBurnAfterInSecond() > -1L)
                    {
                        tempBuffer.append("X-iTelBurnAfter: ");
                        tempBuffer.append(message.getiTelBurnAfterInSecond());
                        tempBuffer.append("\r\n");
                    }
                    break;

                // Scheduled edits carry both the send-in-future time and the old timestamp. No
                // OCID, orgmessage, originator, QCID or MIME fields are written for them.
                case IM_FUTURE_EDIT:
                    tempBuffer.append(" MESSAGE\r\n");

                    if (!TextUtils.isEmpty(message.getGroupId()))
                    {
                        tempBuffer.append("Event: Group Chat\r\n");
                        tempBuffer.append("X-GroupID: ").append(message.getGroupId()).append("\r\n");
                    }

                    tempBuffer.append("Timestamp: ");
                    tempBuffer.append(message.getTimeStamp());
                    tempBuffer.append("\r\n");

                    tempBuffer.append("X-iTelSendTimestamp: ");
                    tempBuffer.append(message.getSendInFutureTimeStamp());
                    tempBuffer.append("\r\n");

                    tempBuffer.append("X-iTelOldTimestamp: ");
                    tempBuffer.append(message.getOldTimeStamp());
                    tempBuffer.append("\r\n");

                    tempBuffer.append("X-iTelInfo: FORGT=");
                    tempBuffer.append(message.getSendOriginalTimestampFlag());

                    if (message.getE2E() == 1)
                    {
                        tempBuffer.append("; e2e=");
                        tempBuffer.append(message.getE2E());
                    }

                    if (message.getIsConfideChat() == 1)
                    {
                        tempBuffer.append(";CC=").append(message.getIsConfideChat());

                        if (!TextUtils.isEmpty(message.getConfideFileName()))
                            tempBuffer.append("FILE=").append(message.getConfideFileName()).append(";");
                    }

                    tempBuffer.append(";\r\n");

                    if (message.getiTelBurnAfterInSecond() > -1L)
                    {
                        tempBuffer.append("X-iTelBurnAfter: ");
                        tempBuffer.append(message.getiTelBurnAfterInSecond());
                        tempBuffer.append("\r\n");
                    }
                    break;

                case IM_GROUP_INFO_SEND:
                    tempBuffer.append(" INFO\r\n");
                    if (!TextUtils.isEmpty(message.getGroupId()))
                    {
                        tempBuffer.append("Event: Group Chat\r\n");
                        tempBuffer.append("X-GroupID: ").append(message.getGroupId()).append("\r\n");
                    }
                    break;

                default:
                    break;

            }

            // Every request and answer carries Max-Forwards and the provider's imei value in
            // X-iTelIMEI.
            tempBuffer.append("Max-Forwards: 70\r\n");

            tempBuffer.append("X-iTelIMEI: ").append(signalling.imei).append("\r\n");

            // The status adds event headers whatever the type is, so the 200 OK to a seen report
            // also carries X-Status: read. Group create adds Expires and, on SUBSCRIBE, the
            // Subject with the group name. Add and remove updates carry X-Member-Status 1 or 0 on
            // our own UPDATE.
            if (message.getMsgStatus() != null)
            {

                switch (message.getMsgStatus())
                {
                    case IM_SEND_SEEN:
                        tempBuffer.append("Event: IM\r\n");
                        tempBuffer.append("X-Status: read\r\n");

                        if(message.getGroupId() != null && !TextUtils.isEmpty(message.getGroupId()))
                        {
                            tempBuffer.append("X-GroupID: ").append(message.getGroupId()).append("\r\n");
                        }

                        break;

                    // Expires is a fixed 60 for group creation.
                    case IM_GROUP_CREATE:
                        tempBuffer.append("Event: Group Chat\r\n");
                        tempBuffer.append("Expires: ");
                        tempBuffer.append(60);
                        tempBuffer.append("\r\n");

                        if (message.getMsgType() == MessageType.IM_GROUP_SUBSCRIBE_SEND)
                        {
                            tempBuffer.append("Subject: ");
                            tempBuffer.append(message.getGroupName());
                            tempBuffer.append("\r\n");
                        }

                        break;

                    case IM_GROUP_LEAVE:
                        if (!TextUtils.isEmpty(message.getGroupId()))
                        {
                            tempBuffer.append("Event: Group Chat\r\n");
                            tempBuffer.append("X-GroupID: ");
                            tempBuffer.append(message.getGroupId());
                            tempBuffer.append("\r\n");
                        }
                        break;

                    case IM_GROUP_UPDATE_ADD:

                        if (!TextUtils.isEmpty(message.getGroupId()))
                        {
                            tempBuffer.append("Event: Group Chat\r\n");
                            tempBuffer.append("X-GroupID: ");
                            tempBuffer.append(message.getGroupId());
                            tempBuffer.append("\r\n");
                        }

                        if (message.getMsgType() == MessageType.IM_GROUP_UPDATE_SEND)
                        {
                            tempBuffer.append("X-Member-Status: 1\r\n");
                        }

                        break;

                    case IM_GROUP_UPDATE_REMOVE:
                        if (!TextUtils.isEmpty(message.getGroupId()))
                        {
                            tempBuffer.append("Event: Group Chat\r\n");
                            tempBuffer.append("X-GroupID: ");
                            tempBuffer.append(message.getGroupId());
                            tempBuffer.append("\r\n");
                        }

                        if (message.getMsgType() == MessageType.IM_GROUP_UPDATE_SEND)
                        {
                            tempBuffer.append("X-Member-Status: 0\r\n");
                        }

                        break;

                    case IM_GROUP_UPDATE_SUBJECT_CHANGE:
                        if (!TextUtils.isEmpty(message.getGroupId()))
                        {

                            tempBuffer.append("Event: Group Chat\r\n");
                            tempBuffer.append("X-GroupID: ");
                            tempBuffer.append(message.getGroupId());
                            tempBuffer.append("\r\n");

                            if (message.getMsgType() == MessageType.IM_GROUP_UPDATE_SEND)
                            {
                                tempBuffer.append("Subject: \"");
                                tempBuffer.append(message.getGroupName());
                                tempBuffer.append("\"\r\n");
                            }

                        }
                        break;

                    default:
                        break;
                }
            }

            // Only message-carrying types have a body. Every other type ends with Content-Length:
            // 0 and the blank line.
            if (message.getMsgType() != MessageType.IM_SEND && message.getMsgType() != MessageType.IM_SEND_IN_FUTURE && message.getMsgType() != MessageType.IM_EDIT && message.getMsgType() != MessageType.IM_FUTURE_EDIT)
            {
                tempBuffer.append("Content-Length: 0\r\n\r\n");
            }
            else
            {
                tempBuffer.append("Content-Type: text/plain\r\n");

                if (message.isMultiPart())
                {
                    // Multipart parts carry n/m here, which parseMessage on receipt uses for
                    // reassembly.
                    tempBuffer.append("X-iTelMultiPartIM: ").append(message.getMultiPartNumber()).append("\r\n");
                }

                if (message.getE2E() == 1 && messageContentOriginal != null && !messageContentOriginal.isEmpty())
                {
                    tempBuffer.append("X-iTelOrgIM: ").append(messageContentOriginal).append("\r\n");
                }

                byte[] newTestBytes;

                // With no content, for example when no branch above set it, an empty body is
                // announced as length 0.
                if (messageContent == null)
                {
                    newTestBytes = new byte[0];
                }
                else
                {
                    newTestBytes = messageContent.getBytes();
                }

                // Content-Length counts the bytes actually sent, which is ciphertext for encrypted
                // parts: if encryption yields 56 bytes, the header says 56. The CRLF after the
                // body is outside that count, because parseMessage reads exactly Content-Length
                // bytes.
                tempBuffer.append("Content-Length: ");
                tempBuffer.append(newTestBytes.length);
                tempBuffer.append("\r\n\r\n");
                tempBuffer.append(newTestBytes);
                tempBuffer.append("\r\n");
            }

            // only send while registered
            if (SipProvider.registered2)
            {
                // While unregistered the text is simply not sent. An entry that is still
                // unsuccessful is sent again on a later worker pass.
                signalling.sendRaw(tempBuffer);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Worker loop. Each pass takes a snapshot of the queue, sorts it with MessageTimeComparator
     * and resends each entry not yet successful, closing entries whose type needs only one send.
     * After a pass with work still open it sleeps 320 ms; otherwise it saves the queue and sleeps
     * until it is interrupted.
     */
    public final class ProcessorThread extends Thread
    {
        @Override
        public final void run()
        {
            running = true;

            while (running)
            {
                // A copy is iterated so that other threads can change the map during the pass.
                // Their changes show up on the next pass.
                List<Message> messages = new ArrayList<Message>(messageQueue.values());

                Collections.sort(messages, new MessageTimeComparator());

                boolean successful = true;

                Log.i("devuser", "devuser pro p");

                for (int i = 0; i < messages.size(); i++)
                {

                    // While unregistered, each entry costs a one-second wait and is skipped. The
                    // pass counts as unsuccessful, so it is repeated after 320 ms.
                    if (!SipProvider.registered2)
                    {
                        successful = false;
                        try
                        {
                            Thread.sleep(1000L);
                            continue;
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    Message crntMessage = messages.get(i);
                    if (!crntMessage.isSuccessful)
                    {
                        Log.i("devuser", "devuser pro processesing " + crntMessage.msgType + " for " + crntMessage.msgContent + " caller id " + crntMessage.callID);

                        // An entry without a type cannot be sent, so it is dropped.
                        if (crntMessage.msgType == null)
                        {
                            messageQueue.remove(crntMessage.callID);
                        }
                        else
                        {
                            boolean handled = false;

                            // IM_100_TRYING and IM_ACK_RECV entries need no send. The current
                            // queued version is fetched, closed and re-enqueued, which also
                            // interrupts this thread so that the next sleep ends at once.
                            if (crntMessage.msgType == MessageType.IM_100_TRYING
                                    || crntMessage.msgType == MessageType.IM_ACK_RECV)
                            {

                                // sanity check
                                try
                                {
                                    Message m1 = messageQueue.get(crntMessage.callID);
                                    m1.isSuccessful = true;
                                    enqueueMessage(m1);
                                    handled = true;
                                } catch (Exception ex)
                                {
                                    ex.printStackTrace();
                                }

                            }

                            if (!handled)
                            {
                                // process
                                sendSipMessage(crntMessage);

                                // After the send, one-shot types are closed: IM_ACK_SEND,
                                // IM_GROUP_SUBSCRIBE_RECV and IM_GROUP_UPDATE_RECV. INVALID
                                // entries are removed. Other types stay open and are resent on
                                // every pass until parseMessage closes them on an answer or ACK.
                                switch (crntMessage.msgType)
                                {

                                    case INVALID:
                                        messageQueue.remove(crntMessage.callID);
                                        break;

                                    case IM_SEND:
                                        Log.i("devuser", "devuser noob sending " + crntMessage.getMsgContent() + " caller id " + crntMessage.callID);
                                        break;

                                    case IM_RECEIVE:
                                        Log.i("devuser", "devuser noob sending ok for " + crntMessage.msgContent + " caller id " + crntMessage.callID);
                                        break;

                                    case IM_ACK_SEND:
                                        Log.i("devuser", "devuser noob sending ack for " + crntMessage.msgContent + " caller id " + crntMessage.callID);

                                        crntMessage.isSuccessful = true;

                                        break;

                                    case IM_GROUP_SUBSCRIBE_SEND:
                                        Log.i("devuser", "devuser noob sending " + crntMessage.getMsgContent() + " caller id " + crntMessage.callID);

                                        break;

                                    case IM_GROUP_SUBSCRIBE_RECV:
                                        Log.i("devuser", "devuser noob sending ok for " + crntMessage.msgContent + " caller id " + crntMessage.callID);
                                        crntMessage.isSuccessful = true;

                                        break;

                                    // Group changes from the server are applied here, after the
                                    // 200 OK has gone out. The entry is closed right after, so a
                                    // notice is applied on only one pass.
                                    case IM_GROUP_UPDATE_RECV:
                                        if (!crntMessage.isSuccessful)
                                        {
                                            if (crntMessage.getMsgStatus() == MessageStatus.IM_GROUP_UPDATE_SUBJECT_CHANGE)
                                            {
                                                signalling.handleGroupRename(crntMessage);
                                                signalling.handleGroupProfileUpdate(crntMessage, false);
                                            }
                                            else if (crntMessage.getMsgStatus() == MessageStatus.IM_GROUP_UPDATE_ADD)
                                            {
                                                signalling.handleGroupMembersAdded(crntMessage);
                                            }
                                            else if (crntMessage.getMsgStatus() == MessageStatus.IM_GROUP_UPDATE_REMOVE)
                                            {
                                                signalling.handleGroupMembersRemoved(crntMessage);
                                                Log.i("devuser","devuser noob was here "+crntMessage.callID);
                                            }
                                        }

                                        Log.i("devuser", "devuser noob sending ack for " + crntMessage.msgContent + " caller id " + crntMessage.callID);
                                        crntMessage.isSuccessful = true;

                                        break;

                                    case IM_GROUP_UPDATE_SEND:
                                        Log.i("devuser", "devuser noob sending ack for " + crntMessage.msgContent + " caller id " + crntMessage.callID);

                                        break;

                                    default:
                                        break;
                                }
                            }
                        }

                        // Any entry still open when it was visited makes the pass unsuccessful,
                        // even one the switch has just closed, so another pass follows.
                        successful = false;
                    }
                }

                try
                {
                    // With nothing pending, the queue is saved and the thread sleeps for
                    // Integer.MAX_VALUE ms, almost 25 days, or until enqueueMessage or
                    // startProcessorThread interrupts it. Otherwise it retries after 320 ms. An
                    // interrupt during either sleep starts the next pass at once.
                    if (successful)
                    {
                        saveQueue();

                        Thread.sleep(Integer.MAX_VALUE);
                    }
                    else
                    {
                        Thread.sleep(320);
                    }
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

            }
        }
    }

}
