/*
 * Collects a username and password, checks them, stores them in the "PBXDialer" preferences and
 * asks the dialer side to log in through a local broadcast. A receiver for the sign-up action
 * stays registered from onCreate to onDestroy. The progress dialog shown at submission is closed
 * through dismissProgressDialog. sendCountryNumberRegistration sends a registration request built
 * from stored credentials, at most once per instance.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.service.api.RegistrationRequestTask;
import com.elvalio.itelmobiledialer.service.api.RegistrationResponseHandler;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.itelmobiledialer.util.DialogHelper;
import com.elvalio.pbxdialer.R;

public class LoginActivity extends BaseActivity {
	EditText usernameField, passwordField;
	ProgressDialog progressDialog;
	DialogHelper dialogHelper;
	BroadcastReceiver loginReceiver = new LoginSignupReceiver(this);
	/**
	 * Set once the country-number request has been sent, and never reset.
	 */
	boolean countryRequestSent = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		usernameField = (EditText) findViewById(R.id.username);
		passwordField = (EditText) findViewById(R.id.password);

		dialogHelper = new DialogHelper(this);

		LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, new IntentFilter("com.elvalio.itelmobiledialer.signupintent"));
	}

	public void onClick(View v) {
		// Trimming rejects whitespace-only input, but the untrimmed text is what gets stored.
		if (usernameField.getText() == null || usernameField.getText().toString().trim().length() == 0) {
			showError(getString(R.string.username_cannot_be_empty));
			return;
		}

		if (passwordField.getText() == null || passwordField.getText().toString().trim().length() == 0) {
			showError(getString(R.string.password_cannot_be_empty));
			return;
		}

		// The network check runs before the progress dialog, so an offline attempt shows only the
		// alert.
		if (!DialerUtils.isNetworkConnected(this)) {
			dialogHelper.showAlert(getString(R.string.network_dialog_content));
			return;
		}

		progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);

		String username = usernameField.getText().toString();
		String password = passwordField.getText().toString();

		SharedPreferences settings = getSharedPreferences("PBXDialer", MODE_PRIVATE);
		// commit() writes synchronously, so the credentials are stored before the login broadcast
		// is sent.
		settings.edit()
				.putString("username", username)
				.putString("TEMP_PIN", password)
				.commit();

		Intent iPin = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		// The key alone is the signal, so its value is empty.
		iPin.putExtra("login_request", "");
		LocalBroadcastManager.getInstance(this).sendBroadcast(iPin);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
	}

	void showError(String msg) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.error)
				.setMessage(msg)
				.setPositiveButton(R.string.ok_button, new LoginDialogDismissListener(this))
				.show();
	}

	void dismissProgressDialog() {
		try {
			// The isShowing check skips a dialog that was already closed; the field stays non-null
			// in that case.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Sends the country number registration request only once
	void sendCountryNumberRegistration() {
		if (!countryRequestSent) {
			// Reads the stored "username" and "password" entries, using "" when an entry is
			// missing.
			String username = getSharedPreferences("PBXDialer", MODE_PRIVATE).getString("username", "");
			String password = getSharedPreferences("PBXDialer", MODE_PRIVATE).getString("password", "");
			RegistrationResponseHandler responseHandler = new RegistrationResponseHandler(this);
			new RegistrationRequestTask(responseHandler)
					.sendRequest(DialerService.apiBaseUrl + "api/countryComNumberRegistrationRequest.jsp", username, password);
			// Set right after sending, whatever the result, so later calls on this instance do
			// nothing.
			countryRequestSent = true;
		}
	}
}
