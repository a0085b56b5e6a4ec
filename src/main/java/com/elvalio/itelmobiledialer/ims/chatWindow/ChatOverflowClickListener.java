/*
 * Handles taps on the chat window's overflow dialog by switching on the tapped view's id and
 * acting on the conversation held in shared static state: ChatHelperConstants.currentNumber and
 * currentGroup, and ActivityTracker.isGroupChat and isEncrypted. Depending on the option, it
 * reopens the chat in another mode, hands group SMS to the listener, starts a contact-insert,
 * group-edit or background-picker screen, or sends a local block or unblock broadcast. The dialog
 * is dismissed after every tap, whichever branch ran.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.view.View;

import com.elvalio.itelmobiledialer.broadcast.LocalBroadcast;
import com.elvalio.itelmobiledialer.data.ProfilePhotos;
import com.elvalio.itelmobiledialer.ims.IMSBackgroundSelector;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.ActivityTracker;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.ChatHelperConstants;
import com.elvalio.itelmobiledialer.ims.chatWindow.interfaces.OverFlowMenuOptionSelectListener;
import com.elvalio.itelmobiledialer.ims.group.CreateGroupActivity;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.pbxdialer.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

final class ChatOverflowClickListener implements View.OnClickListener
{
	final OverFlowMenuOptionSelectListener listener;
	final Dialog dialog;
	final Activity activity;

	ChatOverflowClickListener(Activity activity, OverFlowMenuOptionSelectListener optionSelectListener, Dialog dialog)
	{
		this.activity = activity;
		listener = optionSelectListener;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view)
	{
		switch (view.getId()) {
			// Both ids lead to the same call: a normal chat window, with the last two flags (SMS
			// and secret) both false.
			case R.id.openSmokeChat: case R.id.openRegularChat:
				ChatWindowLauncher.openChat(dialog.getContext(), ChatHelperConstants.currentNumber, ActivityTracker.isGroupChat, false, false);
				break;
			case R.id.openSecretChat:
				ChatWindowLauncher.openChat(dialog.getContext(), ChatHelperConstants.currentNumber, ActivityTracker.isGroupChat, false, true);
				break;
			case R.id.sendSMS:
				// Group SMS is delegated to the listener. For a single contact, an identifier that
				// reads as an e-mail after underscoreToAtSign gets a toast instead of an SMS chat.
				if (ActivityTracker.isGroupChat) listener.onOptionSelected(OverFlowMenuOptionSelectListener.OptionType.SEND_SMS_FROM_GROUP);
				else if (!DialerUtils.isEmailAddress(DialerUtils.underscoreToAtSign(ChatHelperConstants.currentNumber)))
					ChatWindowLauncher.openChat(dialog.getContext(), ChatHelperConstants.currentNumber, ActivityTracker.isGroupChat, true, false);
				else ToastUtil.show("You can't send sms to a person who has subscribed with e-mail");
				break;
			case R.id.addToContacts:
				Context context = dialog.getContext();
				String number = ChatHelperConstants.currentNumber;
				ArrayList dataList = new ArrayList();
				Bitmap photo = ProfilePhotos.loadPhoto(context, number);
				ByteArrayOutputStream photoStream = new ByteArrayOutputStream();
				// With no stored photo the stream stays empty, so a zero-length byte array is
				// still placed in the photo row.
				if (photo != null) photo.compress(Bitmap.CompressFormat.PNG, 100, photoStream);
				byte[] photoBytes = photoStream.toByteArray();
				Intent insertIntent = new Intent("android.intent.action.INSERT", ContactsContract.Contacts.CONTENT_URI);
				ContentValues photoValues = new ContentValues();
				// This data row carries the photo bytes in the data15 column under the photo MIME
				// type, which the contacts insert screen applies to the new contact.
				photoValues.put("mimetype", "vnd.android.cursor.item/photo");
				photoValues.put("data15", photoBytes);
				dataList.add(photoValues);
				insertIntent.putParcelableArrayListExtra("data", dataList);
				insertIntent.putExtra("name", "");
				insertIntent.putExtra("phone", number);
				context.startActivity(insertIntent);
				break;

			case R.id.addChatParty:
				// The owning activity, not the dialog's context, starts the group screen.
				context = this.activity;
				String chatNumber = ChatHelperConstants.currentNumber;
				final Intent intent = new Intent(context, CreateGroupActivity.class);
				// For a one-to-one chat, a new group is created (CREATE 1) with the current number
				// already in both the selected and previous lists, and the user as creator.
				if (!ActivityTracker.isGroupChat) {
					intent.putExtra("SELECTED_LIST", new ArrayList<String>(Arrays.asList(new String[] { chatNumber })));
					intent.putExtra("PREVIOUS_LIST", new ArrayList<String>(Arrays.asList(new String[] { chatNumber })));
					intent.putExtra("CREATE", 1);
					intent.putExtra("IS_GROUP_CHAT_CREATOR", true);
					intent.putExtra("is_encrypted", ActivityTracker.isEncrypted);
					// group_type 1 marks an open group
					intent.putExtra("group_type", !ActivityTracker.isEncrypted ? 1 : 0);
				} else {
					// For an existing group, currentGroup must be set. Its member list seeds both
					// lists, so the group screen can tell added members from existing ones.
					intent.putExtra("CREATE", 0);
					intent.putExtra("GROUP_ID", ChatHelperConstants.currentGroup.id);
					intent.putExtra("GROUP_NAME", ChatHelperConstants.currentGroup.name);
					intent.putExtra("SELECTED_LIST", new ArrayList<String>(Arrays.asList(ChatHelperConstants.currentGroup.numberOfGroupMembersIncludingMyNumberAndCreatorsNumber)));
					intent.putExtra("PREVIOUS_LIST", new ArrayList<String>(Arrays.asList(ChatHelperConstants.currentGroup.numberOfGroupMembersIncludingMyNumberAndCreatorsNumber)));
					intent.putExtra("IS_GROUP_CHAT_CREATOR", ChatHelperConstants.currentGroup.isCreator);
					intent.putExtra("is_encrypted", ActivityTracker.isEncrypted);
					intent.putExtra("group_type", (ChatHelperConstants.currentGroup.isOpenGroup ? 1 : 0));
				}
				context.startActivity(intent);
				break;

			case R.id.changeBackground:
				// The flag is passed as an int: 1 when encrypted, 0 otherwise.
				int is_encrypted = ActivityTracker.isEncrypted ? 1 : 0;

				Intent backgroundIntent = new Intent(this.activity, IMSBackgroundSelector.class);
				backgroundIntent.putExtra("_id", ChatHelperConstants.currentNumber);
				backgroundIntent.putExtra("is_encrypted", is_encrypted);
				this.activity.startActivity(backgroundIntent);
				break;
			case R.id.block:
				number = ChatHelperConstants.currentNumber;
				Intent blockIntent = new Intent("CONTACT_BLOCK_ACTION");
				// Phone identifiers are reduced to digits only, e.g. "+880-17" becomes "88017".
				// E-mail-style identifiers are sent unchanged.
				number = !DialerUtils.isEmailAddress(DialerUtils.underscoreToAtSign(number)) ? number.replaceAll("\\D", "") : number;
				blockIntent.putExtra("BLOCK_CONTACT_NUMBER", number);
				LocalBroadcast.sendBroadcast(blockIntent);
				break;
			case R.id.unblock:
				chatNumber = ChatHelperConstants.currentNumber;
				Intent unblockIntent = new Intent("CONTACT_UNBLOCK_ACTION");
				// Same normalisation as block, so an unblock carries the same key that the block
				// sent.
				String unblockNumber = !DialerUtils.isEmailAddress(DialerUtils.underscoreToAtSign(chatNumber)) ? chatNumber.replaceAll("\\D", "") : chatNumber;
				unblockIntent.putExtra("UNBLOCK_CONTACT_NUMBER", unblockNumber);
				LocalBroadcast.sendBroadcast(unblockIntent);
				break;

		}
		// Runs for every id, including ids that match no case, so the menu always closes.
		dialog.dismiss();
	}
}
