/*
 * Creates a group chat record from a list of numbers and posts a system message naming who was
 * added. createGroup stores the numbers joined with ";" under groupId along with the creator. It
 * then builds the text by reading the member numbers back from the database, so addGroup must run
 * before the message is built. Each member is shown by contact name, or by number when no name is
 * found.
 */
package com.elvalio.itelmobiledialer.ims.helper;

import android.content.Context;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.pbxdialer.R;

import java.util.ArrayList;

public final class GroupChatCreator {

	public static void createGroup(Context context, String[] numbers, String groupId, String me) {
		DataHelper dataHelper = DataHelper.getDefaultInstance();
		ArrayList<String> numberList = new ArrayList<>();

		for (int i = 0; i < numbers.length; ++i) {
			numberList.add(numbers[i]);
		}

		String numbersInGroup = DialerUtils.joinWithSeparator(";", numbers);
		dataHelper.addGroup(groupId, numbersInGroup, me);
		// The id is the current time in milliseconds followed by a fixed suffix, for example
		// 1700000000000group_sms_chat.
		String from_to_msg_id = "" + System.currentTimeMillis() + "group_sms_chat";
		dataHelper.createSystemMessage(from_to_msg_id, groupId, buildAddedMessage(context, groupId), 0, System.currentTimeMillis());
	}

	/**
	 * currentUser receives the group id from createGroup.
	 */
	private static String buildAddedMessage(Context context, String currentUser) {
		String message = "";
		DataHelper dataHelper = DataHelper.getInstance(context);
		String[] members = dataHelper.getGroupNumbers(currentUser);
		// A null or empty member array yields an empty message.
		if (members != null && members.length > 0) {
			if (members.length == 1) {
				String name = ContactHelper.getContactName(context, members[0]);
				if (name == null || name.length() == 0) {
					name = members[0];
				}

				message = context.getString(R.string.you_have_added) + " " + name + " " + context.getString(R.string.to_this_group);
				return message;
			} else {
				// For members A, B and C, this builds the you_have_added text, then "A, B", then
				// the and text, then C, then the to_this_group text.
				String text = context.getString(R.string.you_have_added) + " ";
				int lastIndex = members.length - 1;

				for (int i = 0; i < lastIndex; ++i) {
					String name = ContactHelper.getContactName(context, members[i]);
					if (name == null || name.length() == 0) {
						name = members[i];
					}

					if (i == 0) {
						text = text + name;
					} else {
						text = text + ", " + name;
					}
				}

				String lastName = ContactHelper.getContactName(context, members[lastIndex]);
				if (lastName == null || lastName.length() == 0) {
					lastName = members[lastIndex];
				}

				return text + " " + context.getString(R.string.and) + " " + lastName + " " + context.getString(R.string.to_this_group);
			}
		} else {
			return message;
		}
	}

}
