/*
 * Holds one instant message as a mutable bean: routing fields such as user, tags, call ID and
 * branch, the content bytes, and group, quote, file, edit and scheduling data. The fields are
 * package-private, so code in this package can set them directly as well as through the setters.
 * MessageType and MessageStatus give the kind of message and the state it is in. The class is
 * Serializable and Cloneable; clone gives a shallow copy, and toString dumps most fields for
 * logging.
 */
package com.elvalio.itelmobiledialer.newMessaging;

import com.elvalio.itelmobiledialer.util.ByteArray;

import java.io.Serializable;

public class Message implements Serializable, Cloneable {

    /**
     * volatile makes a write from one thread visible to readers on other threads without locking;
     * no other field here has that guarantee.
     */
    volatile boolean isSuccessful;
    String fromUser;
    String user;
    String fromTag;
    String toTag;
    String callID;
    /**
     * The setter stores the reference it is given, so the message and the caller share one
     * ByteArray.
     */
    ByteArray msgContent;
    String branch;
    /**
     * The group fields, filePath, ocid, qcid, qMIMEType, msgOriginator and confideFileName start
     * as "" rather than null. Their getters therefore return "" until they are set, while
     * fromUser, branch, groupMembers and the other strings start null.
     */
    String groupId = "";
    String groupName = "";
    String groupType = "";
    String groupMembers;
    String filePath = "";
    long timeStamp;
    long sendInFutureTimeStamp;
    /**
     * Starts at -1, not 0, so an unset value can be told apart from zero seconds.
     */
    long iTelBurnAfterInSecond = -1;
    long oldTimeStamp;
    int sequenceNumber;
    int editCount;
    int e2e = 0;
    /**
     * A new message reports INVALID instead of null until setMsgType is called.
     */
    MessageType msgType = MessageType.INVALID;
    /**
     * No default is given, so getMsgStatus returns null until a status is set.
     */
    MessageStatus msgStatus;
    boolean multiPart;
    boolean isgroupForTask;
    String multiPartNumber;
    /**
     * Starts true and has only a getter here, so only same-package code can change it.
     */
    boolean isDecrypted = true;

    String ocid = "";
    ByteArray orgmessage;

    String qcid = "";
    String qMIMEType = "";

    String msgOriginator = "";

    /**
     * Held as a short, so setters and getters pass it as short rather than int.
     */
    short sendOriginalTimestampFlag;
    String groupProfilePictureName;
    /**
     * Starts at -1, so getBroadcastID returns -1 until an ID is set.
     */
    int broadcastID = -1;

    boolean isMultipartLong; // for tracking if it is multi part long message
    /**
     * An int that defaults to 1 and is changed only through setFullMessageAvailable or package
     * access.
     */
    int fullMessageAvailable = 1;
    String originalFilePath;


    public boolean isIsgroupForTask() {
        return isgroupForTask;
    }

    public void setIsgroupForTask(boolean is) {
        isgroupForTask = is;
    }

    public String getOriginalFilePath() {
        return originalFilePath;
    }

    public void setOriginalFilePath(String pth) {
        originalFilePath =pth;
    }
    public boolean isMultipartLong() {
        return isMultipartLong;
    }

    public void setMultipartLong(boolean multipartLong) {
        isMultipartLong = multipartLong;
    }

    public int getBroadcastID() {
        return broadcastID;
    }

    public void setBroadcastID(int broadcastID) {
        this.broadcastID = broadcastID;
    }

    /**
     * An int flag, not a boolean, that starts at 0; confideFileName starts as "".
     */
    int isConfideChat = 0;
    String confideFileName = "";

    /**
     * INVALID is the value every new message starts with; the rest name send, receive, edit,
     * acknowledgement and group operations.
     */
    public enum MessageType {
        INVALID,

        IM_SEND,
        IM_SEND_IN_FUTURE,
        IM_EDIT,
        IM_FUTURE_EDIT,
        IM_RECEIVE,
        IM_100_TRYING,

        IM_200_OK_SEND,
        IM_200_OK_RECV,
        IM_SEEN_SEND,
        IM_SEEN_RECV,
        IM_404_NOT_FOUND,
        IM_ACK_SEND,
        IM_ACK_RECV,
        IM_GROUP_SUBSCRIBE_SEND,
        IM_GROUP_SUBSCRIBE_RECV,
        IM_GROUP_UPDATE_SEND,
        IM_GROUP_UPDATE_RECV,
        IM_GROUP_INFO_SEND,
    }

    /**
     * The first six values cover receipt and send progress, and the IM_GROUP_* values cover group
     * create, leave, update and query.
     */
    public enum MessageStatus {
        IM_RECV,
        IM_SEND_TRYING,
        IM_SEND_PENDING,
        IM_SEND_SUCCESSFUL,
        IM_SEND_SEEN,
        IM_SEND_NOT_FOUND,

        IM_GROUP_CREATE,
        IM_GROUP_LEAVE,
        IM_GROUP_UPDATE_ADD,
        IM_GROUP_UPDATE_REMOVE,
        IM_GROUP_UPDATE_SUBJECT_CHANGE,

        IM_GROUP_QUERY
    }

    public boolean isMultiPart() {
        return multiPart;
    }

    public void setMultiPart(boolean multiPart) {
        this.multiPart = multiPart;
    }

    public String getMultiPartNumber() {
        return multiPartNumber;
    }

    public void setMultiPartNumber(String multiPartNumber) {
        this.multiPartNumber = multiPartNumber;
    }

    /**
     * @return the fromUser
     */
    public String getFromUser() {
        return fromUser;
    }

    /**
     * @return the user
     */
    public String getUser() {
        return user;
    }

    /**
     * @return the fromTag
     */
    public String getFromTag() {
        return fromTag;
    }

    /**
     * @return the toTag
     */
    public String getToTag() {
        return toTag;
    }

    /**
     * @return the callID
     */
    public String getCallID() {
        return callID;
    }

    /**
     * @return the msgContent
     */
    public ByteArray getMsgContent() {
        return msgContent;
    }

    /**
     * @return the timeStamp
     */
    public long getTimeStamp() {
        return timeStamp;
    }

    public long getSendInFutureTimeStamp() {
        return sendInFutureTimeStamp;
    }

    public long getOldTimeStamp() {
        return oldTimeStamp;
    }

    public int getEditCount() {
        return editCount;
    }

    public int getE2E() {
        return e2e;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setSendInFutureTimeStamp(long s) {
        sendInFutureTimeStamp = s;
    }

    public void setOldTimeStamp(long oldTimeStamp) {
        this.oldTimeStamp = oldTimeStamp;
    }

    public void setE2E(int e2e) {
        this.e2e = e2e;
    }

    public void setEditCount(int editCount) {
        this.editCount = editCount;
    }

    /**
     * @return the sequence
     */
    public int getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * @return the isSuccessful
     */
    public boolean isSuccessful() {
        return isSuccessful;
    }

    /**
     * @return the msgType
     */
    public MessageType getMsgType() {
        return msgType;
    }

    /**
     * @return the msgStatus
     */
    public MessageStatus getMsgStatus() {
        return msgStatus;
    }

    /**
     * @param fromUser the fromUser to set
     */
    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    /**
     * @param user the user to set
     */
    public void setUser(String user) {
        this.user = user;
    }

    /**
     * @param fromTag the fromTag to set
     */
    public void setFromTag(String fromTag) {
        this.fromTag = fromTag;
    }

    /**
     * @param toTag the toTag to set
     */
    public void setToTag(String toTag) {
        this.toTag = toTag;
    }

    /**
     * @param callID the callID to set
     */
    public void setCallID(String callID) {
        this.callID = callID;
    }

    /**
     * @param msgContent the msgContent to set
     */
    public void setMsgContent(ByteArray msgContent) {
        this.msgContent = msgContent;
    }

    /**
     * @param timeStamp the timeStamp to set
     */
    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * @param sequenceNumber the sequenceNumber to set
     */
    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    /**
     * @param isSuccessful the isSuccessful to set
     */
    public void setSuccessful(boolean isSuccessful) {
        this.isSuccessful = isSuccessful;
    }

    /**
     * @param msgType the msgType to set
     */
    public void setMsgType(MessageType msgType) {
        this.msgType = msgType;
    }

    /**
     * @param msgStatus the msgStatus to set
     */
    public void setMsgStatus(MessageStatus msgStatus) {
        this.msgStatus = msgStatus;
    }

    /**
     * @return the branch
     */
    public String getBranch() {
        return branch;
    }

    /**
     * @param branch the branch to set
     */
    public void setBranch(String branch) {
        this.branch = branch;
    }

    /**
     * @return the groupId
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * @param groupId the groupId to set
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * @return the groupName
     */
    public String getGroupName() {
        return groupName;
    }

    /**
     * @param groupName the groupName to set
     */
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * @return the groupMembers
     */
    public String getGroupMembers() {
        return groupMembers;
    }

    /**
     * @param groupMembers the groupMembers to set
     */
    public void setGroupMembers(String groupMembers) {
        this.groupMembers = groupMembers;
    }

    /**
     * @return the groupType
     */
    public String getGroupType() {
        return groupType;
    }

    /**
     * @param groupType the groupType to set
     */
    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    /**
     * @param filePath the filePath to set
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getiTelBurnAfterInSecond() {
        return iTelBurnAfterInSecond;
    }

    public void setiTelBurnAfterInSecond(long iTelBurnAfterInSecond) {
        this.iTelBurnAfterInSecond = iTelBurnAfterInSecond;
    }

    public short getSendOriginalTimestampFlag() {
        return sendOriginalTimestampFlag;
    }

    public void setSendOriginalTimestampFlag(short sendOriginalTimestampFlag) {
        this.sendOriginalTimestampFlag = sendOriginalTimestampFlag;
    }

    public String getGroupProfilePictureName() {
        return groupProfilePictureName;
    }

    public void setGroupProfilePictureName(String groupProfilePictureName) {
        this.groupProfilePictureName = groupProfilePictureName;
    }

    public void setOcid(String originalCallerId) {
        ocid = originalCallerId;
    }

    public String getOcid() {
        return ocid;
    }

    public void setOrgmessage(ByteArray originalMessage) {
        orgmessage = originalMessage;
    }

    public ByteArray getOrgmessage() {
        return orgmessage;
    }

    public void setQcid(String quoteCallerId) {
        qcid = quoteCallerId;
    }

    public String getQcid() {
        return qcid;
    }

    public void setqMIMEType(String qMIMEType) {
        this.qMIMEType = qMIMEType;
    }

    public String getqMIMEType() {
        return qMIMEType;
    }

    public void setMsgOriginator(String originator) {
        msgOriginator = originator;
    }

    public String getMsgOriginator() {
        return msgOriginator;
    }

    /**
     * Returns true unless same-package code has cleared the flag.
     */
    public boolean getIsDecrypted() {
        return isDecrypted;
    }

    public int getIsConfideChat() {
        return isConfideChat;
    }

    public void setIsConfideChat(int isConfideChat) {
        this.isConfideChat = isConfideChat;
    }

    public void setConfideFileName(String fileName) {
        confideFileName = fileName;
    }

    public String getConfideFileName() {
        return confideFileName;
    }

    /**
     * super.clone copies each field, so the copy shares the same ByteArray objects for msgContent
     * and orgmessage. Because the class implements Cloneable, the catch branch returning null is
     * not reached in normal use.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * One "name: value" pair per line, joined with CRLF. groupProfilePictureName, isgroupForTask,
     * isMultipartLong, fullMessageAvailable and originalFilePath are left out.
     */
    public String toString() {
        return "fromUser: " + fromUser + "\r\n" +
                "user: " + user + "\r\n" +
                "branch: " + branch + "\r\n" +
                "fromTag: " + fromTag + "\r\n" +
                "toTag: " + toTag + "\r\n" +
                "callID: " + callID + "\r\n" +
                "msgContent: " + msgContent + "\r\n" +
                "groupId: " + groupId + "\r\n" +
                "groupName: " + groupName + "\r\n" +
                "groupType: " + groupType + "\r\n" +
                "filePath: " + filePath + "\r\n" +
                "groupMembers: " + groupMembers + "\r\n" +
                "timeStamp: " + timeStamp + "\r\n" +
                "sendInFutureTimeStamp: " + sendInFutureTimeStamp + "\r\n" +
                "oldTimeStamp: " + oldTimeStamp + "\r\n" +
                "editCount: " + editCount + "\r\n" +
                "e2e: " + e2e + "\r\n" +
                "sequenceNumber: " + sequenceNumber + "\r\n" +
                "isSuccessful: " + isSuccessful + "\r\n" +
                "msgType: " + msgType + "\r\n" +
                "msgStatus: " + msgStatus + "\r\n" +
                "multiPart: " + multiPart + "\r\n" +
                "multiPartNumber: " + multiPartNumber + "\r\n" +
                "isDecrypted: " + isDecrypted + "\r\n" +
                "ocid: " + ocid + "\r\n" +
                "orgmessage: " + orgmessage + "\r\n" +
                "qcid: " + qcid + "\r\n" +
                "qMIMEType: " + qMIMEType + "\r\n" +
                "msgOriginator: " + msgOriginator + "\r\n" +
                "iTelBurnAfterInSecond: " + iTelBurnAfterInSecond + "\r\n" +
                "sendOriginalTimestampFlag: " + sendOriginalTimestampFlag + "\r\n" +
                "isConfideChat: " + isConfideChat + "\r\n" +
                "confideFileName: " + confideFileName + "\r\n" +
                "broadcastID: " + broadcastID + "\r\n";
    }

    public int getFullMessageAvailable() {
        return fullMessageAvailable;
    }

    public void setFullMessageAvailable(int fullMessageAvailable) {
        this.fullMessageAvailable = fullMessageAvailable;
    }
}
