/*
 * Shows a dimmed dialog for writing one text to a single number, titled with the contact's name or
 * the number itself. The intent supplies the number, group id, group type and encryption type, and
 * cancel and send go to CloseSmsClickListener and SendSmsClickListener, built with this activity.
 * Sending is a local broadcast on the dialer GUI action made by sendSms, which other classes reach
 * through sendSmsMessage. sendGroupIntent broadcasts group actions carrying this activity's group
 * type.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.itelmobiledialer.util.DialogHelper;
import com.elvalio.pbxdialer.R;

import java.io.UnsupportedEncodingException;

public class DialogSingleSMSActivity extends BaseActivity{

	
	private TextView cancelView;
	private TextView sendView;
	private TextView pinView;
	EditText messageInput;
	String groupId = "";
	String number = "";
	String groupType = "";
	int encryptionType = 0;

	public void onCreate(Bundle savedInstanceState) {
		// Dim settings are applied before super.onCreate; requestWindowFeature then runs before
		// setContentView, as window features require.
		getWindow().getAttributes().dimAmount = 0.75f;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.layout_single_sms_alert_dialog);	
		number = getIntent().getStringExtra("number");
		groupId = getIntent().getStringExtra("group_id");
		groupType = getIntent().getStringExtra("group_type");
		encryptionType = getIntent().getIntExtra("encryption_type",0);
		
		cancelView = (TextView) findViewById(R.id.tv_cancel);
		sendView = (TextView) findViewById(R.id.tv_send);
		pinView = (TextView) findViewById(R.id.tvPIN);
		messageInput = (EditText) findViewById(R.id.et_message);

		Log.e("number_sms", groupId+"  "+number+"  "+groupType);
		String name = ContactHelper.getContactName(this, number);
		// A missing or empty contact name falls back to the raw number.
		if (null == name || name.length() == 0) {
			name = number;
		}

		pinView.setText(name);

		
		cancelView.setOnClickListener(new CloseSmsClickListener(this));
		sendView.setOnClickListener(new SendSmsClickListener(this));


	}

	private boolean sendSms(String compose) {
		Log.e(" sms", " "+compose+"  "+number);
		// The receiver gets "sendsmsfromgroup" as a marker, the group id, the text under "compose"
		// and a one-element recipient array under "to1".
		Intent j = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		j.putExtra("sendsmsfromgroup", "");
		j.putExtra("groupid",groupId);
		try {
			// The 1000 limit counts UTF-8 bytes, not characters: 400 characters that take three
			// bytes each make 1200 bytes and are refused.
			if(compose.getBytes("UTF-8").length<=1000){
				// Only an empty text within the limit returns false, and nothing is broadcast
				// then.
				if(compose.length() == 0){
					return false;
				}
				
				j.putExtra("compose", compose);
				j.putExtra("to1", new String[]{number});
				
				LocalBroadcastManager.getInstance(this).sendBroadcast(j);
			}
			else{
				// An over-long text shows a message dialog yet still returns true. So does the
				// encoding catch, which UTF-8 never triggers since Java always supports it.
				new DialogHelper(this).showMessageDialog(getString(R.string.text_length_is_too_big));
			}
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		
		 return true;
	}

	// Lets the listener classes of this package send a message through this activity
	static boolean sendSmsMessage(DialogSingleSMSActivity activity, String compose) {
		return activity.sendSms(compose);
	}
	    
	    @Override
		protected void onDestroy() {

			super.onDestroy();
			
		}

	// Broadcasts the given values together with this activity's group type under the given key
	static void sendGroupIntent(DialogSingleSMSActivity activity, String key, String first, String second, String third) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		// Receivers read the array by index: first, second, group type, third. Concatenating with
		// "" turns a null groupType into "null".
		intent.putExtra(key, new String[]{first, second, "" + activity.groupType, third});
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
	}
	
}
