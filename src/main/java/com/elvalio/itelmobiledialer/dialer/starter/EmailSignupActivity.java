/*
 * Runs the email sign-up, login and password-reset screens inside one layout by switching five
 * page containers so that one is visible at a time, and the back key steps backward between them.
 * Input is checked on the device, stored in the "PBXDialer" preferences (username, domain,
 * temporary PIN) and passed to the dialer side as a local broadcast on the dialer GUI action. One
 * receiver is registered both for the sign-up action and for incoming SMS. Runnables posted to the
 * main thread show progress dialogs and start the timeout timer held in resendTimer. onDestroy
 * cancels that timer, closes both dialogs and removes both receiver registrations.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.data.UserSession;
import com.elvalio.itelmobiledialer.dialer.ProfileActivity;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.DebugLogger;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.itelmobiledialer.util.DialogHelper;
import com.elvalio.pbxdialer.R;

public class EmailSignupActivity extends BaseActivity {
	SharedPreferences prefs;
	ProgressDialog progressDialog;
	ProgressDialog signUpProgressDialog;
	/**
	 * Read by the IVR and SMS dialog messages, by the password page's label and by both Save
	 * runnables.
	 */
	String currentEmail;
	DebugLogger logger = new DebugLogger("EmailSignUp");
	/**
	 * One field is shared by three timer types, so each runnable that starts a timer replaces the
	 * previous reference, and onDestroy can cancel only the latest one.
	 */
	CountDownTimer resendTimer;
	EditText signUpEmailField, loginEmailField, loginPasswordField, signupPasswordField, resetEmailField;
	LinearLayout buttonPage, createAccountPage, enterPasswordPage, loginPage, resetPasswordPage;
	TextView enteredEmailView, privacyPolicyView, forgetPasswordView;
	boolean activating, verificationStarted = false, smsPending = false;
	DialogHelper dialogHelper;
	/**
	 * The same receiver object is registered twice, once with LocalBroadcastManager and once
	 * system-wide, so onDestroy must unregister it both ways.
	 */
	private BroadcastReceiver signupReceiver = new SignupReceiver(this);
	/**
	 * Volatile so that a write from one thread is seen by reads on other threads; every page
	 * switch except showEnterPasswordPage resets it to false.
	 */
	volatile boolean otpSent = false;

	/**
	 * Sets the flag and always returns true, so it can be used inside a boolean expression.
	 */
	boolean markOtpSent() {
		otpSent = true;
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_2);
		UserSession.setReadyToSendSubscribe(false);
		
		buttonPage = (LinearLayout) findViewById(R.id.button_page);
		createAccountPage = (LinearLayout) findViewById(R.id.create_account_page);
		enterPasswordPage = (LinearLayout) findViewById(R.id.enter_password_page);
		loginPage = (LinearLayout) findViewById(R.id.login_page);
		resetPasswordPage = (LinearLayout) findViewById(R.id.reset_password_page);

		signUpEmailField = (EditText) findViewById(R.id.signUpEmail);
		signupPasswordField = (EditText) findViewById(R.id.signupPassword);
		enteredEmailView = (TextView) findViewById(R.id.entered_email);
		loginEmailField = (EditText) findViewById(R.id.loginEmail);
		loginPasswordField = (EditText) findViewById(R.id.loginPassword);
		resetEmailField = (EditText) findViewById(R.id.resetEmail);

		privacyPolicyView = (TextView) findViewById(R.id.privacy_policy);
		forgetPasswordView = (TextView) findViewById(R.id.forget_password);

		// Focuses the login email field, even though the button page is the one shown first.
		loginEmailField.requestFocus();

		// Builds HTML in which the plain sentence is light grey and the two links are a slightly
		// different grey; both anchors use the same link.
		String privacyPolicyTextColor1 = "<font color=#DDDDDD>";
		String privacyPolicyTextColor2 = "<font color=#D8D8D8>";
		String end = "</font>";
		String termsAnchor = "<a href=\"https://www.dialer.example/terms/privacy-policy\">";
		String closeAnchor = "</a>";

		StringBuilder privacyPolicyText = new StringBuilder();
		privacyPolicyText.append(privacyPolicyTextColor1)
				.append("If you proceed to next step, you are agreeing to our ")
				.append(end)
				.append(privacyPolicyTextColor2)
				.append(termsAnchor)
				.append("Terms of Use")
				.append(closeAnchor)
				.append(end)
				.append(privacyPolicyTextColor1)
				.append(" and ")
				.append(end)
				.append(privacyPolicyTextColor2)
				.append(termsAnchor)
				.append("Privacy Policy")
				.append(closeAnchor)
				.append(end)
				.append(".");

		privacyPolicyView.setText(Html.fromHtml(privacyPolicyText.toString()));
		// Without LinkMovementMethod, the anchor spans made by Html.fromHtml would show as links
		// but would not respond to taps.
		privacyPolicyView.setMovementMethod(LinkMovementMethod.getInstance());

		String forgetPasswordText = getString(R.string.forget_password);
		// Underlines the localized "forget password" text in the same grey and makes it clickable.
		forgetPasswordView.setText(Html.fromHtml(privacyPolicyTextColor1 + "<u>" + forgetPasswordText + "</u>" + end));
		forgetPasswordView.setOnClickListener(new EmailSignupClickListener(this));

		prefs = getSharedPreferences("PBXDialer", MODE_PRIVATE);
		// The local registration receives in-process sign-up results, and the system registration
		// below receives SMS_RECEIVED.
		LocalBroadcastManager.getInstance(this).registerReceiver(signupReceiver, new IntentFilter("com.elvalio.itelmobiledialer.signupintent"));

		registerReceiver(signupReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));

		Display display = getWindowManager().getDefaultDisplay();
		int phoneScreenHeight;
		// Point-based getSize is used from API 13 on; older devices fall back to the deprecated
		// getHeight.
		if (Build.VERSION.SDK_INT >= 13) {
			Point size = new Point();
			display.getSize(size);
			phoneScreenHeight = size.y;
		} else {
			phoneScreenHeight = display.getHeight();
		}

		dialogHelper = new DialogHelper(this);

		// Every launch starts on the button page, which is also where the back key ends before the
		// exit prompt appears.
		showButtonPage();
	}

	/**
	 * This and the other show*Page helpers each make exactly one of the five pages visible.
	 */
	private void showButtonPage() {
		buttonPage.setVisibility(View.VISIBLE);
		createAccountPage.setVisibility(View.GONE);
		enterPasswordPage.setVisibility(View.GONE);
		loginPage.setVisibility(View.GONE);
		resetPasswordPage.setVisibility(View.GONE);
		otpSent = false;
	}

	private void showCreateAccountPage() {
		buttonPage.setVisibility(View.GONE);
		createAccountPage.setVisibility(View.VISIBLE);
		enterPasswordPage.setVisibility(View.GONE);
		loginPage.setVisibility(View.GONE);
		resetPasswordPage.setVisibility(View.GONE);
		otpSent = false;
	}

	private void showLoginPage() {
		buttonPage.setVisibility(View.GONE);
		createAccountPage.setVisibility(View.GONE);
		enterPasswordPage.setVisibility(View.GONE);
		loginPage.setVisibility(View.VISIBLE);
		resetPasswordPage.setVisibility(View.GONE);
		otpSent = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MotionEvent me = MotionEvent.obtain(SystemClock.uptimeMillis(),
				SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_DOWN, 0, 0, 0);
	}

	@Override
	protected void onDestroy() {
		// Both registrations of the same receiver are removed to match the two register calls in
		// onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(signupReceiver);
		unregisterReceiver(signupReceiver);
		// Cancelling stops a pending timeout from running after the activity is gone.
		if (resendTimer != null) {
			resendTimer.cancel();
		}
		// Closing dialogs before super.onDestroy prevents a window from staying attached to a
		// destroyed activity.
		dismissProgressDialog();
		dismissSignUpProgressDialog();
		super.onDestroy();
	}

	public void openCreateAccountPage(View ignored) {
		showCreateAccountPage();
	}

	public void openLoginPage(View v) {
		showLoginPage();
	}

	/**
	 * Checks run in order (empty, then email format), and the first failure shows an alert and
	 * stops. A valid address only opens the confirmation dialog; nothing is stored yet.
	 */
	public void onSignUp(View v) {
		String email = signUpEmailField.getText().toString();

		if (TextUtils.isEmpty(email)) {
			dialogHelper.showAlert(getString(R.string.pleaseEnterAEmailId));
			return;
		}

		if (!DialerUtils.isEmailAddress(email)) {
			dialogHelper.showAlert(getString(R.string.pleaseEnterAValidEmail));
			return;
		}

		showConfirmEmailDialog(email);
	}

	public void onLogin(View v) {
		String email = loginEmailField.getText().toString();
		String password = loginPasswordField.getText().toString();

		if (TextUtils.isEmpty(email)) {
			dialogHelper.showAlert(getString(R.string.pleaseEnterAEmailId));
			return;
		}

		if (!DialerUtils.isEmailAddress(email)) {
			dialogHelper.showAlert(getString(R.string.pleaseEnterAValidEmail));
			return;
		}

		if (TextUtils.isEmpty(password)) {
			dialogHelper.showAlert(getString(R.string.please_enter_password));
			return;
		}

		//Storing login email & password temporarily
		SharedPreferences settings = getSharedPreferences("PBXDialer", MODE_PRIVATE);

		// The username comes from the email through normalizeDialedNumber, and the domain comes
		// from extractDomain.
		String username = DialerUtils.normalizeDialedNumber(email);
		String domain = DialerUtils.extractDomain(email);

		// commit() writes synchronously, so the stored credentials are in place before the
		// broadcast below asks the dialer side to log in.
		settings.edit()
				.putString("username", username)
				.putString("domain", domain)
				.putString("TEMP_PIN", password)
				.commit();

		// The presence of the login_request key is the signal, so its value is left empty.
		broadcastToDialer("login_request", "");
	}

	public void onActivate(View ignored) {
		// An empty field maps to null, which triggers the empty-password alert.
		String pin = signupPasswordField.getText().length() == 0 ? null : signupPasswordField.getText().toString();
		if (pin == null) {
			dialogHelper.showAlert(getString(R.string.empty_password_alert));
			return;
		}
		if (!DialerUtils.isNetworkConnected(this)) {
			new DialogHelper(this).showAlert(getString(R.string.network_dialog_content));
			return;
		}

		// The PIN is saved only after both checks pass.
		prefs.edit().putString("TEMP_PIN", signupPasswordField.getText().toString()).commit();
		// Posting defers the activation work until the current click has finished; the Handler is
		// tied to the looper of the calling thread.
		new Handler().post(new OnActivateRunnable());
	}

	/**
	 * Uses the same validation and the same confirmation dialog as onSignUp, so reset and sign-up
	 * differ only in which field supplies the email.
	 */
	public void onResetPassword(View v) {
		String email = resetEmailField.getText().toString();
		if (TextUtils.isEmpty(email)) {
			dialogHelper.showAlert(getString(R.string.pleaseEnterAEmailId));
			return;
		}

		if (!DialerUtils.isEmailAddress(email)) {
			dialogHelper.showAlert(getString(R.string.pleaseEnterAValidEmail));
			return;
		}

		showConfirmEmailDialog(email);
	}

	private void showConfirmEmailDialog(String email) {
		Dialog dialog = new Dialog(this);
		// Must come before setContentView, because Android rejects window feature requests after
		// content has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		Window window = dialog.getWindow();
		if (window != null) {
			// specify the background here
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

		// find the UI elements from the layout file

		dialog.setContentView(R.layout.dialog_signup_new);
		TextView txtTitle = (TextView) dialog.findViewById(R.id.tvTitle);
		TextView tvConfirmationText = (TextView) dialog.findViewById(R.id.tvConfirmationText);

		txtTitle.setText(getString(R.string.checkYourEmail));
		tvConfirmationText.setText(getString(R.string.weWillSendOTpInEmail));

		dialog.setCancelable(true);

		Button okButton = (Button) dialog.findViewById(R.id.dialog_yes_btn);
		Button cancelButton = (Button) dialog.findViewById(R.id.dialog_no_btn);

		TextView tvAccount = (TextView) dialog.findViewById(R.id.signup_number);
		// Shows the entered address so the user can confirm it before the code is sent.
		tvAccount.setText(email);

		// Yes hands the email and the dialog to ResendClickListener; No hands the dialog to
		// DismissClickListener.
		okButton.setOnClickListener(new ResendClickListener(this, email, dialog));
		cancelButton.setOnClickListener(new DismissClickListener(this, dialog));

		dialog.show();
	}

	/** email retry **/
	public void onResend(View v) {
		// Clears the sent flag so that the code can be sent again.
		otpSent = false;
	}

	public void onVoice(View v) {
		// Removing dialog 1 first makes onCreateDialog build it again, so the message uses the
		// current currentEmail instead of a cached copy.
		removeDialog(1);
		showDialog(1);
	}

	@Override
	@SuppressLint("StringFormatMatches")
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Handles ids 1, 3, 4 and 5; any other id returns null.
		switch (id) {
			case 1:
				// The IVR message is formatted with the email first and the app name second; case
				// 4 uses the reverse order.
				dialog = (new AlertDialog.Builder(this)).setIcon(R.drawable.icon).setTitle(R.string.continue_button)
						.setMessage(String.format(getString(R.string.signup_message_send_pass_by_ivr), currentEmail, getString(R.string.app_name)))
						.setPositiveButton(R.string.ok_button, new VoiceCallClickListener(this))
						.setNegativeButton(R.string.cancel, new ClearPinClickListener(this)).create();
				break;
			case 3:
				// A null No listener means No only closes the dialog.
				dialog = (new AlertDialog.Builder(this)).setIcon(R.drawable.icon).setMessage(R.string.exit_confirmation)
						.setTitle(R.string.exit_title).setPositiveButton(R.string.yes_button, new EmailSignupDialogClickListener(this))
						.setNegativeButton(R.string.no_button, null).create();
				break;
			case 4:
				dialog = (new AlertDialog.Builder(this)).setIcon(R.drawable.icon).setTitle(R.string.continue_button)
						.setMessage(String.format(getString(R.string.signup_message_send_pass_by_sms), getString(R.string.app_name), currentEmail))
						.setPositiveButton(R.string.ok_button, new PinRunnableClickListener(this))
						.setNegativeButton(R.string.cancel, new ClearPinDismissListener(this)).create();
				break;
			case 5:
				// Asks before sending an SMS; OK goes to SendImeiSmsClickListener, which leads to
				// sendImeiSms.
				dialog = (new AlertDialog.Builder(this)).setIcon(R.drawable.icon).setTitle(R.string.continue_button)
						.setMessage(R.string.signup_message_want_to_send_sms)
						.setPositiveButton(R.string.ok_button, new SendImeiSmsClickListener(this))
						.setNegativeButton(R.string.cancel, new ClearPinDismissFiveListener(this)).create();
				break;

			default:
				dialog = null;
		}
		return dialog;
	}

	/**
	 * Each call sends one key/value extra on the dialer GUI action, and LocalBroadcastManager
	 * delivers it only within this process.
	 */
	final void broadcastToDialer(String key, String value) {
		Intent iPin = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		iPin.putExtra(key, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(iPin);
	}

	@Override
	public void onBackPressed() {
		// Back moves from the password page to create account, from create account or login to the
		// button page, and from reset to login; on the button page it asks whether to exit.
		if (enterPasswordPage.getVisibility() == View.VISIBLE) {
			showCreateAccountPage();
		} else if (createAccountPage.getVisibility() == View.VISIBLE) {
			showButtonPage();
		} else if (loginPage.getVisibility() == View.VISIBLE) {
			showButtonPage();
		} else if (resetPasswordPage.getVisibility() == View.VISIBLE) {
			showLoginPage();
		} else {
			new AlertDialog.Builder(this).setIcon(R.drawable.icon).setMessage(R.string.exit_confirmation)
					.setTitle(R.string.exit_title).setPositiveButton(R.string.yes_button, new ExitApplicationClickListener(this))
					.setNegativeButton(R.string.no_button, null).show();
		}
	}

	void showResetPasswordPage() {
		buttonPage.setVisibility(View.GONE);
		createAccountPage.setVisibility(View.GONE);
		enterPasswordPage.setVisibility(View.GONE);
		loginPage.setVisibility(View.GONE);
		resetPasswordPage.setVisibility(View.VISIBLE);
		otpSent = false;
	}

	// Sends the device IMEI by SMS, then waits for the reply
	void sendImeiSms() {
		// The message body is "IMEI:" followed by the device id from DialerUtils.
		String message = "IMEI:" + DialerUtils.getDeviceId(this);
		try {
			// No sent or delivery intents are passed, so the success toast only means the message
			// was handed to SmsManager without an exception.
			SmsManager.getDefault().sendTextMessage("01700000000", null, message, null, null);
			Toast.makeText(getApplicationContext(), R.string.sms_sent, Toast.LENGTH_LONG).show();
			// Waiting for a reply starts only after a send that did not throw; if the send throws,
			// the user sees the retry toast instead.
			new Handler().post(new SaveDigitsRunnable());
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), R.string.sms_failed_try_again, Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	void exitApplication() {
		// Tells the splash screen, through the "exit" extra, to shut down, and then this activity
		// finishes itself.
		Intent exitIntent = new Intent("splash_intent");
		exitIntent.putExtra("exit", "");
		LocalBroadcastManager.getInstance(this).sendBroadcast(exitIntent);
		finish();
	}

	void dismissProgressDialog() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				// Nulling the field after dismissal makes repeated calls do nothing; dismiss can
				// throw once the window is gone, which the catch absorbs.
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as dismissProgressDialog but for the sign-up dialog, and exceptions are dropped without
	 * logging.
	 */
	void dismissSignUpProgressDialog() {
		try {
			if (signUpProgressDialog != null) {
				signUpProgressDialog.dismiss();
				signUpProgressDialog = null;
			}
		} catch (Exception e) {
		}
	}

	void openProfileActivity() {
		Intent profileIntent = new Intent(this, ProfileActivity.class);
		// CLEAR_TASK together with NEW_TASK replaces the current task, so back from the profile
		// screen does not return here.
		profileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		profileIntent.putExtra("IS_PROFILE_UPDATE", true);
		startActivity(profileIntent);
	}

	void showPleaseWaitDialog() {
		progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
	}

	void hideProgressDialog() {
		progressDialog.dismiss();
	}

	void showEnterPasswordPage() {
		buttonPage.setVisibility(View.GONE);
		createAccountPage.setVisibility(View.GONE);
		enterPasswordPage.setVisibility(View.VISIBLE);
		// Unlike the other page helpers, this one leaves otpSent unchanged.
		enteredEmailView.setText(DialerUtils.formatEmailForDisplay(currentEmail));
		loginPage.setVisibility(View.GONE);
		resetPasswordPage.setVisibility(View.GONE);
	}

	void showWaitingForSmsDialog() {
		progressDialog = ProgressDialog.show(this, "", getString(R.string.waiting_for_sms), true);
	}

	void showSignUpProgressDialog() {
		// Kept in its own field so that dismissProgressDialog does not close it.
		signUpProgressDialog = ProgressDialog.show(this, "", getString(R.string.singup_in_progress), true);
	}

	final class OnActivateRunnable implements Runnable {
		final EmailSignupActivity activity = EmailSignupActivity.this;

		@Override
		public final void run() {
			// Marks activation as in progress, shows the sign-up dialog, starts the PIN timeout
			// and then asks the dialer side for PIN verification.
			activating = true;
			Log.d("Signup", "OnActivateRunnable");
			signUpProgressDialog = ProgressDialog.show(EmailSignupActivity.this, "", getString(R.string.singup_in_progress), true);
			resendTimer = new PinTimeoutTimer(this);
			resendTimer.start();
			broadcastToDialer("requesttype", "pinverification");
		}
	}

	final class SaveEmailRunnable implements Runnable {
		final EmailSignupActivity activity = EmailSignupActivity.this;

		@Override
		public final void run() {
			// Stores the username and domain derived from currentEmail the same way onLogin
			// derives them from the login email.
			prefs.edit()
					.putString("username", DialerUtils.normalizeDialedNumber(currentEmail))
					.putString("domain", DialerUtils.extractDomain(currentEmail))
					.commit();

			logger.log("Email = " + currentEmail);
			progressDialog = ProgressDialog.show(EmailSignupActivity.this, "", getString(R.string.please_wait), true);
			// The SignupTimeoutTimer is given this runnable and replaces any earlier timer
			// reference.
			resendTimer = new SignupTimeoutTimer(this);
			resendTimer.start();
		}
	}

	final class SaveDigitsRunnable implements Runnable {
		final EmailSignupActivity activity = EmailSignupActivity.this;

		public final void run() {
			prefs.edit().putString("username", currentEmail.replaceAll("\\D", "")).putString("domain", DialerUtils.extractDomain(currentEmail)).commit();
			progressDialog = ProgressDialog.show(EmailSignupActivity.this, "", getString(R.string.waiting_for_sms), true);
			resendTimer = new SignupRetryTimer(this);
			resendTimer.start();
		}
	}
}
