/*
 * When the integratewithdialer preference is set to integrate_native_yes, cancels the system's
 * outgoing call and hands the number to OutgoingCallLauncher.
 */
package com.elvalio.itelmobiledialer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.pbxdialer.R;

public class OutgoingCallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		SharedPreferences settings = context.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE);
		int integrateWithDialer = settings.getInt("integratewithdialer", R.id.integrate_native_no);

		if (integrateWithDialer == R.id.integrate_native_yes) {

			// When placingNativeCall is set, the call goes through and the flag is cleared, so one
			// call passes per setting. Calls also pass while DialerService.isReady is false.
			if (DialerService.placingNativeCall || !DialerService.isReady) {
				DialerService.placingNativeCall = false;
			} else {
				// Null result data cancels the outgoing call for the rest of the ordered
				// broadcast.
				setResultData(null);

				Handler handler = new Handler();
				// The Handler is bound to the thread running onReceive, and the dialogue opens
				// 2000 ms later.
				handler.postDelayed(new OutgoingCallLauncher(this, intent, context), 2000);
			}
		}
	}

}
