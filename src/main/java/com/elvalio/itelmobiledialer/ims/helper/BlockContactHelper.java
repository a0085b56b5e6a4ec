/*
 * Toggles the block state of a number by sending a local broadcast. It sends an unblock action
 * when the database reports the normalized number as blocked, and a block action otherwise. Only
 * the request is sent; the registered receivers make the change.
 */
package com.elvalio.itelmobiledialer.ims.helper;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.util.DialerUtils;

public final class BlockContactHelper {

	public static void toggleBlock(Context context, String phoneNumber) {
		// Normalized first so that the database lookup and the broadcast extra use the same form
		// of the number.
		phoneNumber = DialerUtils.normalizeDialedNumber(phoneNumber);
		boolean blocked = DataHelper.getInstance(context).isBlocked(phoneNumber);
		if (blocked) {
			final Intent intent = new Intent("CONTACT_UNBLOCK_ACTION");
			intent.putExtra("UNBLOCK_CONTACT_NUMBER", phoneNumber);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			return;
		}

		Intent intent = new Intent("CONTACT_BLOCK_ACTION");
		intent.putExtra("BLOCK_CONTACT_NUMBER", phoneNumber);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
