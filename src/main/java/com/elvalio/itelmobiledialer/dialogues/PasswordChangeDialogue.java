/*
 * Lets the user replace the "password" stored in the "PBXDialer" preferences after retyping the
 * old one. A match stores the new password, broadcasts "start_registration" on the dialer GUI
 * action and closes. A mismatch shows a toast and clears both fields.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.pbxdialer.R;

public class PasswordChangeDialogue extends BaseActivity {

	private EditText oldPasswordInput;
	private EditText newPasswordInput;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.dialogue_password_change);
		setTitle(R.string.change_password_title);
		
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);

		oldPasswordInput =  (EditText) findViewById(R.id.old_password);		
		newPasswordInput =  (EditText) findViewById(R.id.new_password);
	}
	
	public void onCancel(View v) {
		finish();
	}
	
	
	public void onChangePassword(View v) {
		oldPasswordInput.getText();
		String newPass = newPasswordInput.getText().toString();
		// Both fields must be non-empty and the old entry must equal the stored password. With no
		// password stored, the new entry is the default, so the check passes only when the old and
		// new entries match.
		boolean olePasswordIsCorrect = (oldPasswordInput.getText().length() != 0 && newPasswordInput.getText().length() != 0 && getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).getString("password", newPasswordInput.getText().toString()).equals(oldPasswordInput.getText().toString()));
		if (olePasswordIsCorrect) {
			// commit writes synchronously, so the value is saved before the registration restart
			// is broadcast.
			getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).edit().putString("password", newPass).commit();
			
			restartRegistration();
			finish();
		} else {
			Toast.makeText(this, R.string.invalid_password_alert, Toast.LENGTH_SHORT).show();
			oldPasswordInput.setText("");
			newPasswordInput.setText("");
		}
	}
	
	
	private synchronized void restartRegistration() {
		Intent j = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		j.putExtra("start_registration", "");
		LocalBroadcastManager.getInstance(this).sendBroadcast(j);
		
	}
	
}
