/*
 * Handles file-backed chat messages: it zips outgoing text into a temporary archive, reads a
 * downloaded text archive back into its stored message row, inserts new message rows, and walks
 * cursors of pending file messages to upload local files again or download remote ones again.
 * processDownloadedFile and the three resend methods reach the dialer service through the static
 * messageSender, so that field must be set before any of them runs. Each resend loop handles every
 * cursor row in its own try block, so a failing row is logged and the next row is still processed.
 * Rows whose local file is gone, or whose content yields no file id, are deleted rather than
 * retried.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.elvalio.itelmobiledialer.data.UserSession;
import com.elvalio.itelmobiledialer.database.MessageRow;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.ims.message.MessageRecord;
import com.elvalio.itelmobiledialer.profile.ProfileManager;
import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.taskmanagement.TaskMessageHandler;
import com.elvalio.itelmobiledialer.util.AppContextHolder;
import com.elvalio.itelmobiledialer.util.FileLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public final class FileMessageHelper {

	/**
	 * Shared by every method that hands work to the dialer service, and dereferenced without a
	 * null check, so it must be assigned before processDownloadedFile or any resend method is
	 * called.
	 */
	public static SipProvider messageSender;

	/**
	 * Writes message as a single entry named sourceFile.txt inside temp_mpm/sourceFile.zip under
	 * the app files directory, and returns the zip's absolute path, or null on IOException. For
	 * example, sourceFile "abc" produces .../temp_mpm/abc.zip holding the entry abc.txt. A zip
	 * with the same name is overwritten, because FileOutputStream truncates an existing file.
	 */
	public static String writeTextZip(Context context, String sourceFile, String message) {
		try {

			File directory = new File(context.getFilesDir(), "temp_mpm");
			if (!directory.exists()) {
				directory.mkdirs();
			}
			File root = directory;
			File sourceLocation = null;
			if (root.isDirectory()) {
				sourceLocation = new File(root, sourceFile + ".txt");
			}
			// Null here means the temp_mpm path is not a directory, for example when mkdirs
			// failed, so no archive is written.
			if (sourceLocation == null) {
				return null;
			}

			File txtZip = null;
				txtZip = new File(root, sourceFile+".zip");
				ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(txtZip));
				ZipEntry zipEntry = new ZipEntry(sourceFile+".txt");
				zipOutputStream.putNextEntry(zipEntry);
				// Concatenating with "" turns a null message into the four characters "null"
				// instead of throwing.
				message = message + "";
				// getBytes uses the platform default charset, which is UTF-8 on Android.
				byte[] senddata = message.getBytes();
				int size = senddata.length;
				zipOutputStream.write(senddata, 0, size);
				zipOutputStream.closeEntry();
				// Closing the stream writes the zip's central directory; an archive that is not
				// closed cannot be opened by ZipFile in readFirstZipEntryText.
				zipOutputStream.close();

			return txtZip.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns the whole text of the first entry in the archive, or "" when that entry is empty. It
	 * returns null when the archive has no entries or when anything throws, such as a missing or
	 * corrupt file. Later entries are ignored.
	 */
	public static String readFirstZipEntryText(String zipPath) {
		try {
			ZipFile zipFile = new ZipFile(zipPath);
			Enumeration<?> zipEnumeration = zipFile.entries();
			if (zipEnumeration.hasMoreElements()) {
				ZipEntry zipEntry = (ZipEntry) zipEnumeration.nextElement();
				InputStream zin = zipFile.getInputStream(zipEntry);
				// The \A delimiter matches only at the start of input, so the one token runs to
				// the end of the stream and the whole entry comes back in a single next() call. An
				// empty entry has no token at all, which is why the fallback is "".
				Scanner s = new Scanner(zin).useDelimiter("\\A");
				String text = s.hasNext() ? s.next() : "";
				zipFile.close();
				return text;
			}
			zipFile.close();
		} catch (Exception e1) {
			return null;
		}
		return null;
	}

	/**
	 * Completes a long-message download. It finds the zip path stored for the ocid in the group or
	 * single table and reads its text. Only when that text is non-empty does it delete the file,
	 * store the text as content, clear the file path, set delivery status 200, and then either
	 * pass the text to TaskMessageHandler or mark the row ready and post the dialer service's
	 * pendingSignal. An unreadable or empty archive leaves the row unchanged.
	 */
	public static void processDownloadedFile(DialerService dialerService, String ocid, boolean isGroup) {

		// Removes the "::longMessage" suffix so the id matches the stored callerid; for example,
		// "abc::longMessage" becomes "abc".
		String cleanOcid = ocid.replace("::longMessage", "");

		String textContent;

		if (isGroup) {
			String zipPath = DataHelper.getInstance(AppContextHolder.getInstance().getContext()).getGroupFilePath(cleanOcid);
			if (zipPath != null) {
				textContent = readFirstZipEntryText(zipPath);
				if (!TextUtils.isEmpty(textContent)) {

					File sourceLocation = new File(ProfileManager.getInternalReceivedMediaDirectory(dialerService), zipPath);
					// The result of the delete is only logged, so a failed delete does not stop
					// the row update.
					FileLogger.warn("roro", "trying to delete after successful download:  "+sourceLocation.getAbsolutePath()+" "+sourceLocation.delete());

					// Looked up with the full ocid before any marker split below, and later passed
					// as the third argument of pendingSignal.set.
					String callerid = DataHelper.getInstance(dialerService).getGroupIdByCallerId(cleanOcid);
					// If the ocid contains the aYWtSeBeHtToNsIhT marker, rows stored under the
					// full ocid are deleted, and every update after this targets only the part
					// before the marker. For example, "m1aYWtSeBeHtToNsIhTx" updates row "m1".
					if (cleanOcid.contains("aYWtSeBeHtToNsIhT")) {
						DataHelper.getInstance(AppContextHolder.getInstance().getContext()).deleteGroupMessages(cleanOcid);
						cleanOcid = cleanOcid.split("aYWtSeBeHtToNsIhT")[0];
					}

					DataHelper.getInstance(AppContextHolder.getInstance().getContext()).updateGroupMessageContent(cleanOcid, textContent);
					// The file path is cleared once the text is in the content column, so the row
					// is no longer treated as holding an attachment.
					DataHelper.getInstance(AppContextHolder.getInstance().getContext()).updateGroupMessageFilePath(cleanOcid, "");
					DataHelper.getInstance(AppContextHolder.getInstance().getContext()).updateGroupMessageDeliveryStatus(cleanOcid, 200);
					String groupId = DataHelper.getInstance(AppContextHolder.getInstance().getContext()).getGroupNumber(cleanOcid);

					// Task messages go only to TaskMessageHandler; they are neither marked ready
					// for view nor signalled to the service handler.
					if (TaskMessageHandler.isTaskMessage(textContent)) {
						TaskMessageHandler.handleTaskMessage(messageSender.getDialerService(), groupId, textContent);
					} else {
						DataHelper.getInstance(AppContextHolder.getInstance().getContext()).markGroupMessageReadyForView(cleanOcid);
						int isEncrypted = DataHelper.getInstance(AppContextHolder.getInstance().getContext()).getEncryptionStatus(cleanOcid, true);
						int editCount = DataHelper.getInstance(AppContextHolder.getInstance().getContext()).getGroupEditCount(cleanOcid);

						// The same pendingSignal object on the dialer service is loaded with this
						// message's fields and then posted to the service handler, which runs it
						// later.
						messageSender.getDialerService().pendingSignal.set(groupId, textContent, callerid, isEncrypted, editCount);
						messageSender.getDialerService().getServiceHandler().post(messageSender.getDialerService().pendingSignal);
					}
				}
			}
		} else {
			// The single-chat branch mirrors the group branch: the message number replaces the
			// group number, and an empty string replaces the callerid in the signal.
			String zipPath = DataHelper.getInstance(AppContextHolder.getInstance().getContext()).getMessageFilePath(cleanOcid);
			if (zipPath != null) {
				textContent = readFirstZipEntryText(zipPath);
				if (!TextUtils.isEmpty(textContent)) {

					File sourceLocation = new File(ProfileManager.getInternalReceivedMediaDirectory(dialerService), zipPath);
					FileLogger.warn("roro", "trying to delete after successful download:  "+sourceLocation.getAbsolutePath()+" "+sourceLocation.delete());

					if (cleanOcid.contains("aYWtSeBeHtToNsIhT")) {
						DataHelper.getInstance(AppContextHolder.getInstance().getContext()).deleteMessages(cleanOcid);
						cleanOcid = cleanOcid.split("aYWtSeBeHtToNsIhT")[0];
					}

					DataHelper.getInstance(AppContextHolder.getInstance().getContext()).updateMessageContent(cleanOcid, textContent);
					DataHelper.getInstance(AppContextHolder.getInstance().getContext()).updateMessageFilePath(cleanOcid, "");
					DataHelper.getInstance(AppContextHolder.getInstance().getContext()).updateMessageDeliveryStatus(cleanOcid, 200);
					String number = DataHelper.getInstance(AppContextHolder.getInstance().getContext()).getMessageNumber(cleanOcid);

					if (TaskMessageHandler.isTaskMessage(textContent)) {
						TaskMessageHandler.handleTaskMessage(messageSender.getDialerService(), number, textContent);
					} else {
						DataHelper.getInstance(AppContextHolder.getInstance().getContext()).markMessageReadyForView(cleanOcid);
						int isEncrypted = DataHelper.getInstance(AppContextHolder.getInstance().getContext()).getEncryptionStatus(cleanOcid, false);
						int editCount = DataHelper.getInstance(AppContextHolder.getInstance().getContext()).getMessageEditCount(cleanOcid);

						messageSender.getDialerService().pendingSignal.set(number, textContent, "", isEncrypted, editCount);
						messageSender.getDialerService().getServiceHandler().post(messageSender.getDialerService().pendingSignal);
					}
				}
			}
		}
	}

	/**
	 * Inserts a new row into the group or single message table and returns the dateTime it was
	 * given. New rows start unedited and with deliveryStatus -1.
	 */
	public static long saveMessageRecord(String cid, String filePath, String number, String groupId,
										  int isEncrypted, Context context, boolean isGroup, String message,
										  long dateTime, long viewTime) {

		// New rows always start with editCount 0 and deliveryStatus -1, whatever the caller
		// passes.
		MessageRow messageLiteDb = new MessageRow();
		messageLiteDb.groupId = groupId;
		messageLiteDb.filePath = filePath;
		messageLiteDb.date = dateTime;
		messageLiteDb.isEncrypted = isEncrypted;
		messageLiteDb.editCount = 0;
		messageLiteDb.deliveryStatus = (-1);
		messageLiteDb.content = (message);
		messageLiteDb.number = (number);
		messageLiteDb.callerId = (cid);
		// A null groupId is stored as "" in this column, so single-chat rows hold an empty group
		// id here rather than null.
		messageLiteDb.groupIdOrEmpty = groupId == null? "": groupId;

		if (!TextUtils.isEmpty(number)) {
		}
		// Zero means no scheduled send time (the row's futuresendtime), and the field is left unset.
		if (viewTime != 0) {
			messageLiteDb.viewTime = viewTime;
		}
		// isGroup alone picks the table; groupId is stored in either case.
		if (isGroup)
			DataHelper.getInstance(context).insertGroupMessage(messageLiteDb);
		else
			DataHelper.getInstance(context).insertMessage(messageLiteDb);

		// Returns the dateTime argument unchanged, since date is set from it above.
		return messageLiteDb.date;
	}

	/**
	 * Compares canonical paths, so ".." segments and symlinks are resolved first. The separator is
	 * appended so a sibling that shares a prefix does not match: for directory /a/media and file
	 * /a/media2/x, "/a/media2/x" does not start with "/a/media/". The directory itself also
	 * returns false. An IOException from canonicalization propagates to the caller's per-row
	 * catch.
	 */
	private static boolean isInsideDirectory(File directory, File file) throws IOException {
		String dirPath = directory.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
	}


	/**
	 * For each row, messagetype 0 means a local attachment: it is uploaded again if the file
	 * exists under the received media directory, otherwise the row is deleted. Any other
	 * messagetype means a remote file: its id is parsed from the content and downloaded into that
	 * directory, and the row is deleted if the id is empty. isGroup decides whether
	 * groupIdOrMobile is used as a group id or a mobile number.
	 */
	public static void resendFileMessages(Context context, Cursor filePathCursor, boolean isGroup, String groupIdOrMobile) {
		String mobile;
		String groupId;
		if(filePathCursor != null && filePathCursor.moveToFirst()) {
			do {
				try {
					String filePathName = filePathCursor.getString(filePathCursor.getColumnIndex("file_path"));
					String ocid = filePathCursor.getString(filePathCursor.getColumnIndex("callerid"));
					String messageContent = filePathCursor.getString(filePathCursor.getColumnIndex("messagecontent"));
					int isFile = filePathCursor.getInt(filePathCursor.getColumnIndex("messagetype"));
					int isEncrypted = filePathCursor.getInt(filePathCursor.getColumnIndex("is_encrypted"));
					long timeStamp = filePathCursor.getLong(filePathCursor.getColumnIndex("date"));
					MessageRecord messageRecord = new MessageRecord();
					// The record's delivered flag is set to isGroup; the single-chat and
					// group-chat resend methods below pass false and true for the same flag.
					messageRecord.setCallId(ocid).setReference(filePathName).setDelivered(isGroup).setRecipient(groupIdOrMobile).setTimestamp(timeStamp);

					if(isFile == 0) {
						File file = new File(ProfileManager.getInternalReceivedMediaDirectory(context), filePathName);
						if(file.exists()) {
							ProfileManager profileManager = new ProfileManager(context);
							String uploadUrl = ProfileManager.uploadDownloadUrl;
							String userName = UserSession.getUsername();
							String password = UserSession.getPassword();
							// Exactly one of mobile and groupId is non-empty, and that one decides
							// the upload's recipient.
							mobile = isGroup ? "" : groupIdOrMobile;
							groupId = isGroup ? groupIdOrMobile : "";
							ProfileManager.uploadAttachment(context, mobile, groupId, filePathName, "", ocid, String.valueOf(isEncrypted), messageSender.getDialerService(),  messageRecord);
						}
						else {
							if(!isGroup) {
								DataHelper.getInstance(context).deleteMessagesByCaller(ocid);
							}
							else {
								DataHelper.getInstance(context).deleteGroupMessage(groupIdOrMobile, ocid);
							}
						}
					}
					else {

						// Content such as "sendFILE:{{{id}}}:::::rest" yields "id": the text
						// before the first ":::::" is taken and the wrapper is stripped. Content
						// without ":::::" is used whole, and null content throws a
						// NullPointerException that the row's catch absorbs.
						String messageId = messageContent.split(":::::")[0].replace("sendFILE:{{{", "").replace("}}}", "");
						if(TextUtils.isEmpty(messageId)) {
							if(!isGroup) {
								DataHelper.getInstance(context).deleteMessagesByCaller(ocid);
								// continue inside a do-while jumps to the moveToNext condition, so
								// the remaining rows are still processed.
								continue;
							}
							else {
								DataHelper.getInstance(context).deleteGroupMessage(groupIdOrMobile, ocid);
								continue;
							}
						}
						// The local file name is the lowercased id, while downloadFile receives
						// the id in its original case.
						File f = new File(ProfileManager.getInternalReceivedMediaDirectory(context), messageId.toLowerCase());
						// Rows whose id would resolve outside the media directory, for example
						// through "..", are skipped and kept rather than deleted.
						if (!isInsideDirectory(new File(String.valueOf(ProfileManager.getInternalReceivedMediaDirectory(context))), f)) {
							continue;
						}
						ProfileManager profileManager = new ProfileManager(context);
						profileManager.downloadFile(ProfileManager.uploadDownloadUrl, UserSession.getUsername(), UserSession.getPassword(), messageId, f, ocid, isGroup, messageSender.getDialerService(), messageSender.getDialerService(), true, 3);
					}
				}
				catch (Exception e) {
					// Any exception stops only the current row; the loop moves on to the next one.
					e.printStackTrace();
				}

			}
			while (filePathCursor.moveToNext());
		}
	}

	/**
	 * Works like resendFileMessages with isGroup false, except that each row's own number column
	 * is the recipient. One cursor can therefore hold rows from several conversations.
	 */
	public static void resendSingleChatFiles(Context context, Cursor filePathCursor) {
		if(filePathCursor != null && filePathCursor.moveToFirst()) {
			do {
				try {
					String number = filePathCursor.getString(filePathCursor.getColumnIndex("number"));
					String filePathName = filePathCursor.getString(filePathCursor.getColumnIndex("file_path"));
					String ocid = filePathCursor.getString(filePathCursor.getColumnIndex("callerid"));
					String messageContent = filePathCursor.getString(filePathCursor.getColumnIndex("messagecontent"));
					int isFile = filePathCursor.getInt(filePathCursor.getColumnIndex("messagetype"));
					int isEncrypted = filePathCursor.getInt(filePathCursor.getColumnIndex("is_encrypted"));
					long timeStamp = filePathCursor.getLong(filePathCursor.getColumnIndex("date"));
					MessageRecord messageRecord = new MessageRecord();
					messageRecord.setCallId(ocid).setReference(filePathName).setDelivered(false).setRecipient(number).setTimestamp(timeStamp);

					if(isFile == 0) {
						File file = new File(ProfileManager.getInternalReceivedMediaDirectory(context), filePathName);
						if(file.exists()) {
							ProfileManager profileManager = new ProfileManager(context);
							String uploadUrl = ProfileManager.uploadDownloadUrl;
							String userName = UserSession.getUsername();
							String password = UserSession.getPassword();
							ProfileManager.uploadAttachment(context, number, "", filePathName, "", ocid, String.valueOf(isEncrypted), messageSender.getDialerService(),  messageRecord);
						}
						else {
							DataHelper.getInstance(context).deleteMessagesByCaller(ocid);
						}
					}
					else {

						String messageId = messageContent.split(":::::")[0].replace("sendFILE:{{{", "").replace("}}}", "");
						if(TextUtils.isEmpty(messageId)) {
							DataHelper.getInstance(context).deleteMessagesByCaller(ocid);
							continue;
						}
						File f = new File(ProfileManager.getInternalReceivedMediaDirectory(context), messageId.toLowerCase());
						if (!isInsideDirectory(new File(String.valueOf(ProfileManager.getInternalReceivedMediaDirectory(context))), f)) {
							continue;
						}
						ProfileManager profileManager = new ProfileManager(context);
						profileManager.downloadFile(ProfileManager.uploadDownloadUrl, UserSession.getUsername(), UserSession.getPassword(), messageId, f, ocid, false, messageSender.getDialerService(), messageSender.getDialerService(), true, 3);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}

			}
			while (filePathCursor.moveToNext());
		}
	}

	/**
	 * Works like resendFileMessages with isGroup true, except that each row's own groupid column
	 * is the recipient for uploads and group deletions.
	 */
	public static void resendGroupChatFiles(Context context, Cursor filePathCursor) {
		if(filePathCursor != null && filePathCursor.moveToFirst()) {
			do {
				try {
					String groupOrBroadId = filePathCursor.getString(filePathCursor.getColumnIndex("groupid"));
					String filePathName = filePathCursor.getString(filePathCursor.getColumnIndex("file_path"));
					String ocid = filePathCursor.getString(filePathCursor.getColumnIndex("callerid"));
					String messageContent = filePathCursor.getString(filePathCursor.getColumnIndex("messagecontent"));
					int isFile = filePathCursor.getInt(filePathCursor.getColumnIndex("messagetype"));
					int isEncrypted = filePathCursor.getInt(filePathCursor.getColumnIndex("is_encrypted"));
					long timeStamp = filePathCursor.getLong(filePathCursor.getColumnIndex("date"));
					MessageRecord messageRecord = new MessageRecord();
					messageRecord.setCallId(ocid).setReference(filePathName).setDelivered(true).setRecipient(groupOrBroadId).setTimestamp(timeStamp);

					if(isFile == 0) {
						File file = new File(ProfileManager.getInternalReceivedMediaDirectory(context), filePathName);
						if(file.exists()) {
							ProfileManager profileManager = new ProfileManager(context);
							String uploadUrl = ProfileManager.uploadDownloadUrl;
							String userName = UserSession.getUsername();
							String password = UserSession.getPassword();
							ProfileManager.uploadAttachment(context, "", groupOrBroadId, filePathName, "", ocid, String.valueOf(isEncrypted), messageSender.getDialerService(),  messageRecord);
						}
						else {
							DataHelper.getInstance(context).deleteGroupMessage(groupOrBroadId, ocid);
						}
					}
					else {

						String messageId = messageContent.split(":::::")[0].replace("sendFILE:{{{", "").replace("}}}", "");
						if(TextUtils.isEmpty(messageId)) {
							DataHelper.getInstance(context).deleteGroupMessage(groupOrBroadId, ocid);
							continue;
						}
						File f = new File(ProfileManager.getInternalReceivedMediaDirectory(context), messageId.toLowerCase());
						if (!isInsideDirectory(new File(String.valueOf(ProfileManager.getInternalReceivedMediaDirectory(context))), f)) {
							continue;
						}
						ProfileManager profileManager = new ProfileManager(context);
						profileManager.downloadFile(ProfileManager.uploadDownloadUrl, UserSession.getUsername(), UserSession.getPassword(), messageId, f, ocid, true, messageSender.getDialerService(), messageSender.getDialerService(), true, 3);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}

			}
			while (filePathCursor.moveToNext());
		}
	}
}
