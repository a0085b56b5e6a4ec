/*
 * Dialog button handler that has the activity broadcast requesttype "voicecall" to the dialer,
 * whichever button was pressed.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.content.DialogInterface;

final class VoiceCallClickListener implements DialogInterface.OnClickListener {
	final EmailSignupActivity activity;

	VoiceCallClickListener(final EmailSignupActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialogInterface,
			final int n) {
		activity.broadcastToDialer("requesttype", "voicecall");
	}
}
