/*
 * Signup screen that takes a phone number with its country dialing code, or an e-mail address,
 * confirms it in a dialog, and then waits for SMS or PIN verification. onCreate preselects the
 * country from the SIM, reads the device's line numbers, strips their dialing code and removes
 * duplicates, then fills the input or opens a picker. onSignUp validates the input and shows a
 * confirmation dialog whose listeners drive the next step. The runnables store the account name in
 * the "PBXDialer" preferences, show a progress dialog and start a countdown kept in resendTimer.
 * Replies reach smsReceiver, which is registered on a local signup intent and on the system
 * SMS_RECEIVED broadcast.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.Manifest;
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
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.elvalio.itelmobiledialer.data.UserSession;
import com.elvalio.itelmobiledialer.dialer.ProfileActivity;
import com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue;
import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.util.AppContextHolder;
import com.elvalio.itelmobiledialer.util.CountryCodes;
import com.elvalio.itelmobiledialer.util.DebugLogger;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.itelmobiledialer.util.DialogHelper;
import com.elvalio.itelmobiledialer.util.TelephonyInfo;
import com.elvalio.itelmobiledialer.xdatabase.DatabaseManager;
import com.elvalio.pbxdialer.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

public class SignupActivityWithSMS extends AppCompatActivity {
    /**
     * Holds the most recent countdown started by one of the runnables; each start overwrites the
     * previous reference.
     */
    CountDownTimer resendTimer;
    SharedPreferences preferences;
    LinearLayout submitLayout;
    LinearLayout confirmLayout;
    /**
     * Device line numbers after their dialing code is stripped and duplicates removed; when there
     * are several, a blank entry is put at index 0 before the list goes to the picker.
     */
    ArrayList<String> phoneNumbers;
    EditText numberInput;
    EditText passwordField;
    RelativeLayout countrySpinnerContainer;
    Spinner countrySpinner;
    TextView countryCodeView;
    /**
     * Starts as the SIM ISO code; onActivityResult overwrites it with the "CountryCode" extra from
     * the country picker.
     */
    private String countryIso;
    /**
     * True only when the SIM ISO code matched an entry in CountryCodes.
     */
    private boolean countryDetected;
    /**
     * Both progress dialogs are set back to null by their dismiss helpers, so a second dismiss
     * does nothing.
     */
    ProgressDialog progressDialog;
    ProgressDialog signupProgressDialog;
    /**
     * Dialing-code text plus the typed digits with one leading zero dropped, or the number picked
     * in ConfirmDialogue.
     */
    String phoneNumber;
    boolean signupStarted = false;
    /**
     * Set by SaveCredentialsRunnable; while true, onResume reposts that runnable and its progress
     * dialog is not shown again.
     */
    private boolean accountReady = false;
    /**
     * When true, onSignUp treats the input field as an e-mail address instead of a phone number.
     */
    private boolean emailMode = false;
    /**
     * The same instance is registered both with LocalBroadcastManager and with the system, so
     * onDestroy must unregister it from both.
     */
    private BroadcastReceiver smsReceiver = new SignupBroadcastReceiver(this);
    DialogHelper toastHelper;
    volatile boolean resendEnabled = false;
    DebugLogger logger = new DebugLogger("EmailSignUp");
    boolean validated = false;
    boolean pinRequested;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_activity_signup_with_sms);

        // Clears the session's subscribe-ready flag before any signup step runs.
        UserSession.setReadyToSendSubscribe(false);

        submitLayout = (LinearLayout) this.findViewById(R.id.signup_with_sms_submit);
        confirmLayout = (LinearLayout) this.findViewById(R.id.signup_with_sms_confirm);
        passwordField = (EditText) this.findViewById(R.id.password);

        final String termsAndConditions = "<font color=#d2d2d2>" + this.getString(R.string.signup_text_4) + "<br>" + this.getString(R.string.signup_text_6) + "</font> <font color=#79B1FF><a href=\"http://www.dialer.example/legal\">" + this.getString(R.string.signup_text_5) + "</a></font>.";
        this.countrySpinner = (Spinner) this.findViewById(R.id.country_spinner);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, CountryCodes.countryNames);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        this.countrySpinner.setAdapter(adapter);
        // Initial listener; it is replaced by WhiteTextSpinnerListener below when the SIM country
        // is found.
        this.countrySpinner.setOnItemSelectedListener(new CountryCodeSelectedListener(this));
        (this.countrySpinnerContainer = (RelativeLayout) this.findViewById(R.id.country_spinner_container)).setOnClickListener(new PerformClickListener(this));
        (this.numberInput = (EditText) this.findViewById(R.id.signUpId)).setLongClickable(false);
        if (Build.VERSION.SDK_INT >= 11) {
            this.numberInput.setCustomSelectionActionModeCallback(new SignupSmsActionModeCallback(this));
        }
        this.preferences = this.getSharedPreferences("PBXDialer", MODE_PRIVATE);
        // Local channel for signup results sent inside the app.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.smsReceiver, new IntentFilter("com.elvalio.itelmobiledialer.signupintent"));
        // System SMS channel; only senders holding BROADCAST_SMS can reach this registration.
        this.registerReceiver(this.smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"), Manifest.permission.BROADCAST_SMS, null);
        this.countryCodeView = (TextView) this.findViewById(R.id.text_country_code);
        this.countryDetected = false;
        // "phone" is the TELEPHONY_SERVICE name; the SIM ISO code may be empty when no SIM is
        // present.
        this.countryIso = ((TelephonyManager) this.getSystemService("phone")).getSimCountryIso();
        phoneNumbers = TelephonyInfo.getInstance(this).getPhoneNumbers();
        // Only a non-empty ISO code that CountryCodes knows moves the spinner and shows "+"
        // followed by the dialing code at that index.
        if (countryIso != null && countryIso.length() != 0) {
            final int pos = CountryCodes.indexOfIso(countryIso);
            if (pos != -1) {
                this.countrySpinner.setSelection(pos);
                this.countrySpinner.setOnItemSelectedListener(new WhiteTextSpinnerListener(this));
                this.countryCodeView.setText("+" + CountryCodes.dialingCodes[pos]);
                this.countryDetected = true;
            }
        }
        // stripCountryCodes reloads the list from TelephonyInfo itself, so the numbers used below
        // come from that call.
        phoneNumbers = new ArrayList<>();
        this.stripCountryCodes();
        // One number fills the field directly; several open ConfirmDialogue with request code 0,
        // and its reply is read in onActivityResult through the "Return Action" extra.
        if (phoneNumbers != null && phoneNumbers.size() == 1) {
            numberInput.setText(phoneNumbers.get(0));
        } else if (phoneNumbers != null && phoneNumbers.size() > 1) {
            final Bundle bundle = new Bundle();
            this.phoneNumbers.add(0, "");
            bundle.putSerializable("PhoneList", this.phoneNumbers);
            final Intent intent = new Intent(this, ConfirmDialogue.class);
            intent.putExtra("Action", "PickFromMultipleContactsForMultipleLineNumbers");
            intent.putExtra("ListOfNumbers", bundle);
            this.startActivityForResult(intent, 0);
        }
        final Display defaultDisplay = this.getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= 13) {
            final Point point = new Point();
            defaultDisplay.getSize(point);
            final int y = point.y;
        } else {
            defaultDisplay.getHeight();
        }
        // Created last; onSignUp and onActivate rely on it for their alerts.
        this.toastHelper = new DialogHelper(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The database is set up with the application context, so it does not depend on this
        // activity's lifetime.
        DatabaseManager.initialize(AppContextHolder.getInstance().getContext());
        MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100L, 0, 0.0f, 0.0f, 0);
        // Every resume returns to the submit layout, whichever layout was shown before.
        this.confirmLayout.setVisibility(View.GONE);
        this.submitLayout.setVisibility(View.VISIBLE);
        // Reposting the runnable starts a new timeout timer. Because accountReady is already true,
        // no second progress dialog appears.
        if (this.accountReady) {
            new Handler().post(new SaveCredentialsRunnable());
        }
    }

    /**
     * Removes the SIM country's dialing code from each line number. For example, with code "44",
     * "+447700900123" becomes "7700900123". The method returns early, with no stripping and no
     * de-duplication, when the SIM ISO code is not in CountryCodes.
     */
    private void stripCountryCodes() {
        this.countryIso = ((TelephonyManager) this.getSystemService("phone")).getSimCountryIso();
        this.phoneNumbers = TelephonyInfo.getInstance(this).getPhoneNumbers();
        final int pos = CountryCodes.indexOfIso(countryIso);
        if (pos == -1) {
            return;
        }
        final String s = CountryCodes.dialingCodes[pos];
        if (this.phoneNumbers != null) {
            for (int i = 0; i < this.phoneNumbers.size(); ++i) {
                String number;
                // A single leading "+" is dropped first, so numbers with and without it are
                // matched the same way.
                if ((number = this.phoneNumbers.get(i)).startsWith("+")) {
                    number = number.substring(1);
                }
                if (number.startsWith(s)) {
                    this.phoneNumbers.set(i, number.substring(s.length()));
                }
            }
            // Duplicates created by the stripping collapse here; the HashSet does not keep the
            // original order.
            final HashSet<String> set = new HashSet<>(this.phoneNumbers);
            this.phoneNumbers.clear();
            this.phoneNumbers.addAll(set);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.smsReceiver);
        this.unregisterReceiver(this.smsReceiver);
        super.onDestroy();
    }

    /**
     * Validates the input and shows a confirmation dialog; the dialog's yes/no listeners take the
     * flow from there.
     */
    public void onSignUp(final View view) {
        if (this.emailMode) {
            final String email = this.numberInput.getText().toString();
            if (TextUtils.isEmpty(email)) {
                this.toastHelper.showAlert(getString(R.string.pleaseEnterAEmailId));
                return;
            }
            if (!DialerUtils.isEmailAddress(email)) {
                this.toastHelper.showAlert(getString(R.string.pleaseEnterAValidEmail));
                return;
            }
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            final Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.setContentView(R.layout.dialog_signup_blue);
            final TextView titleView = (TextView) dialog.findViewById(R.id.tvTitle);
            final TextView confirmationView = (TextView) dialog.findViewById(R.id.tvConfirmationText);
            titleView.setText(this.getString(R.string.checkYourEmail));
            confirmationView.setText("We will send a confirmation code to your e-mail");
            dialog.setCancelable(true);
            final ImageView yesButton = (ImageView) dialog.findViewById(R.id.dialog_yes_btn);
            final ImageView noButton = (ImageView) dialog.findViewById(R.id.dialog_no_btn);
            ((TextView) dialog.findViewById(R.id.signup_number)).setText(email);
            yesButton.setOnClickListener(new SignupRetryClickListener(this, email, dialog));
            noButton.setOnClickListener(new EmailDialogDismissListener(this, dialog));
            dialog.show();
        } else {
            String s = this.numberInput.getText().toString();
            // Drops one national trunk zero: code "+44" and input "07700900123" give
            // "+447700900123".
            if (s.length() > 0 && s.charAt(0) == '0') {
                s = s.substring(1);
            }
            // phoneNumber is assembled before the empty check below, so even an empty input
            // overwrites it.
            this.phoneNumber = this.countryCodeView.getText().toString() + s;
            if (this.numberInput.getText().length() == 0) {
                this.toastHelper.showAlert(this.getString(R.string.empty_number_alert));
                return;
            }
            if (!com.elvalio.itelmobiledialer.util.ActivityTracker.isDialerReady()) {
                this.toastHelper.showAlert(this.getString(R.string.dialer_not_ready));
                return;
            }
            // When SipProvider.sendSmsForSignup is set, the SMS prompt (dialog 5) is shown
            // instead, and the validity and network checks below are skipped.
            if (SipProvider.sendSmsForSignup) {
                // removeDialog discards the cached dialog, so showDialog calls onCreateDialog
                // again and builds a fresh one.
                this.removeDialog(5);
                this.showDialog(5);
                return;
            }

            // A number is rejected only when libphonenumber parses it and then reports it as
            // invalid.
            if (isInvalidPhoneNumber(phoneNumber,countryIso)) {
                this.toastHelper.showAlert(this.getString(R.string.phone_number_is_not_valid));
                return;
            }

            if (!DialerUtils.isNetworkConnected(this)) {
                toastHelper.showAlert(getString(R.string.network_dialog_content));
                return;
            }


            // The number is copied into a final local so the listener keeps the value shown in
            // this dialog.
            final String number = this.phoneNumber;
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_signup_blue);
            dialog.setCancelable(true);
            final ImageView yesView = (ImageView) dialog.findViewById(R.id.dialog_yes_btn);
            final ImageView noView = (ImageView) dialog.findViewById(R.id.dialog_no_btn);
            ((TextView) dialog.findViewById(R.id.signup_number)).setText(number);
            yesView.setOnClickListener(new NetworkCheckClickListener(this, number, dialog));
            noView.setOnClickListener(new DismissDialogClickListener(this, dialog));
            dialog.show();
        }
    }

    /**
     * A leading "+" is added, so the region only helps parsing. A code containing digits such as
     * "+44" is turned into a region through getRegionCodeForCountryCode; otherwise the ISO code is
     * upper-cased, so "gb" becomes "GB". Any exception, including a null countryCode, returns
     * false, which counts as not invalid.
     */
    private static  boolean isInvalidPhoneNumber(String phone,String countryCode){
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        com.google.i18n.phonenumbers.Phonenumber.PhoneNumber phoneNumber = null;
        try {
            if (!phone.startsWith("+")) {
                phone = "+" + phone;
            }
            String digits = countryCode.replaceAll("\\D", "");
            phoneNumber = phoneUtil.parse(phone, digits.isEmpty() ? countryCode.toUpperCase(Locale.ROOT) : phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(digits)));
        } catch (Exception e) {
            System.err.println("NumberParseException was thrown: " + e.toString());
            return false;
        }
        return !phoneUtil.isValidNumber(phoneNumber);

    }


    public void onResend(final View view) {
        // Clears the input field and turns off resend.
        this.resendEnabled = false;
        this.numberInput.setText("");
    }

    public void onVoice(final View view) {
        // Dialog 1 offers delivery of the password by voice call, and its message embeds the
        // current phoneNumber.
        this.removeDialog(1);
        this.showDialog(1);
    }

    public void onActivate(final View view) {
        // An empty PIN and a missing network both stop the flow before anything is stored.
        if (this.passwordField.getText().length() == 0) {
            this.toastHelper.showAlert(this.getString(R.string.empty_password_alert));
            return;
        }

        if (!DialerUtils.isNetworkConnected(this)) {
            final DialogHelper helper = new DialogHelper(this);
            helper.showAlert(this.getString(R.string.network_dialog_content));
            return;
        }
        // commit() writes synchronously, so TEMP_PIN is stored before the verification runnable is
        // posted.
        this.preferences.edit().putString("TEMP_PIN", passwordField.getText().toString()).commit();
        final Handler handler = new Handler();
        handler.post(new PinVerificationRunnable());
    }

    @SuppressLint({"StringFormatMatches"})
    @Override
    protected Dialog onCreateDialog(final int n) {
        // Messages are formatted when each dialog is built, which is why callers use removeDialog
        // before showDialog; ids other than 1, 3, 4 and 5 return null.
        switch (n) {
            case 1: {
                return new AlertDialog.Builder(this)
                        .setIcon(R.drawable.icon)
                        .setTitle(R.string.continue_button)
                        .setMessage(String.format(this.getString(R.string.signup_message_send_pass_by_ivr), this.phoneNumber, this.getString(R.string.app_name)))
                        .setPositiveButton(R.string.ok_button,new VoiceCallRequestClickListener(this))
                        .setNegativeButton(R.string.cancel,new ClearSignupTextClickListener(this))
                        .create();
            }
            case 3: {
                return new AlertDialog.Builder(this)
                        .setIcon(R.drawable.icon)
                        .setMessage(R.string.exit_confirmation)
                        .setTitle(R.string.exit_title)
                        .setPositiveButton(R.string.yes_button, new FinishActivityClickListener(this))
                        .setNegativeButton(R.string.no_button, null)
                        .create();
            }
            case 4: {
                return new AlertDialog.Builder(this)
                        .setIcon(R.drawable.icon)
                        .setTitle(R.string.continue_button)
                        .setMessage(String.format(this.getString(R.string.signup_message_send_pass_by_sms),this.getString(R.string.app_name), this.phoneNumber))
                        .setPositiveButton(R.string.ok_button,new StartSignupTaskClickListener(this))
                        .setNegativeButton(R.string.cancel,new ClearAndDismissClickListener(this))
                        .create();
            }
            case 5: {
                return new AlertDialog.Builder(this)
                        .setIcon(R.drawable.icon)
                        .setTitle(R.string.continue_button)
                        .setMessage(R.string.signup_message_want_to_send_sms)
                        .setPositiveButton(R.string.ok_button,new RetryClickListener(this))
                        .setNegativeButton(R.string.cancel,new ClearInputClickListener(this))
                        .create();
            }
            default: {
                return null;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        android.util.Log.e("starting on ", "resume ");
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // A result without data, such as a cancelled picker, is ignored.
        if (intent == null) {
            return;
        }
        // Reply from the multiple-numbers picker: the chosen number becomes both phoneNumber and
        // the field text.
        if (intent.hasExtra("Return Action")
                && intent.getStringExtra("Return Action").equals("PickFromMultipleContactsForMultipleLineNumbers")) {
            this.phoneNumber = intent.getStringExtra("NumberPicked");
            this.numberInput.setText(this.phoneNumber);
            return;
        }
        // Any other result is treated as a country pick, and its "CountryCode" extra is looked up
        // as a dialing code.
        this.countryIso = intent.getStringExtra("CountryCode");
        final int index = CountryCodes.indexOfDialingCode(countryIso);
        final Drawable drawable = this.getResources().getDrawable(CountryCodes.flagIcons[index]);
        drawable.setBounds(0, 0, 60, 40);
        // The code view changes only for request code 100 with RESULT_OK.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            this.countryCodeView.setText(intent.getStringExtra("CountryCode"));
        }
    }

    @Override
    public void onBackPressed() {
        // 0 is View.VISIBLE: on the submit layout Back asks before closing; otherwise it returns
        // from the confirm layout to the submit layout.
        if (this.submitLayout.getVisibility() == 0) {
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.icon)
                    .setMessage(R.string.exit_confirmation)
                    .setTitle(R.string.exit_title)
                    .setPositiveButton(R.string.yes_button,new CloseActivityClickListener(this))
                    .setNegativeButton(R.string.no_button,null)
                    .show();
        } else {
            this.confirmLayout.setVisibility(View.GONE);
            this.submitLayout.setVisibility(View.VISIBLE);
        }
    }

    // Sends the device IMEI by SMS to request signup, then waits for the reply.
    void sendImeiSms() {
        final String message = "IMEI:" + DialerUtils.getDeviceId(this);
        try {
            SmsManager.getDefault().sendTextMessage("01700000000", null, message, null, null);
            Toast.makeText(this.getApplicationContext(), R.string.sms_sent, Toast.LENGTH_LONG).show();
            // After a successful send, the same runnable used on resume saves the number and
            // starts the SMS timeout.
            new Handler().post(new SaveCredentialsRunnable());
        } catch (Exception e) {
            Toast.makeText(this.getApplicationContext(), R.string.sms_failed_try_again, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Any exception from dismiss is printed and ignored.
     */
    void dismissProgressDialog() {
        try {
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as dismissProgressDialog but for the signup dialog, and exceptions are dropped without
     * logging.
     */
    void dismissSignupProgressDialog() {
        try {
            if (this.signupProgressDialog != null) {
                this.signupProgressDialog.dismiss();
                this.signupProgressDialog = null;
            }
        } catch (Exception e) {
        }
    }

    void openProfile() {
        final Intent intent = new Intent(this, ProfileActivity.class);
        // CLEAR_TASK together with NEW_TASK starts the profile screen in a fresh task that holds
        // no signup screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("IS_PROFILE_UPDATE", true);
        this.startActivity(intent);
    }

    /**
     * Unlike dismissProgressDialog there is no null check, so progressDialog must already be set.
     */
    void hideProgressDialog() {
        this.progressDialog.dismiss();
    }

    static void noOp() {
    }

    /** Hands one request (key = value) to the dialer service over the local "dialerguiintent" bus. */
    static void sendServiceRequest(SignupActivityWithSMS activity, String key, String value) {
        final Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    final class PinVerificationRunnable implements Runnable {
        final SignupActivityWithSMS activity = SignupActivityWithSMS.this;

        @Override
        public final void run() {
            // Marks that a PIN check is pending, shows a progress dialog the user cannot cancel,
            // starts the PIN timer, and only then asks the service to verify the PIN through the
            // broadcast.
            SignupActivityWithSMS.this.pinRequested = true;
            Log.d("Signup", "OnActivateRunnable");
            SignupActivityWithSMS.this.signupProgressDialog = ProgressDialog.show(SignupActivityWithSMS.this, "", SignupActivityWithSMS.this.getString(R.string.singup_in_progress), true);
            SignupActivityWithSMS.this.resendTimer = new PinVerificationTimer(this).start();
            final Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
            intent.putExtra("requesttype", "pinverification");
            LocalBroadcastManager.getInstance(SignupActivityWithSMS.this).sendBroadcast(intent);
        }
    }

    final class EmailSubmitRunnable  implements Runnable{
        final SignupActivityWithSMS activity = SignupActivityWithSMS.this;

        @Override
        public final void run() {
            // Stores the normalized value of phoneNumber as username with an empty phone, then
            // waits on SmsAckWaitTimer.
            SignupActivityWithSMS.this.preferences.edit().putString("username", DialerUtils.normalizeDialedNumber(SignupActivityWithSMS.this.phoneNumber)).putString("phone", "").commit();
            SignupActivityWithSMS.this.logger.log("Email = " + SignupActivityWithSMS.this.phoneNumber);
            SignupActivityWithSMS.this.progressDialog = ProgressDialog.show(SignupActivityWithSMS.this, "", SignupActivityWithSMS.this.getString(R.string.please_wait), true);
            SignupActivityWithSMS.this.resendTimer = new SmsAckWaitTimer(this).start();
        }
    }

    final class SaveCredentialsRunnable implements Runnable {
        final SignupActivityWithSMS activity = SignupActivityWithSMS.this;

        @Override
        public final void run() {
            // Both keys get only the digits of phoneNumber ("+44 7700-900123" becomes
            // "447700900123"), so phoneNumber must not be null here.
            SignupActivityWithSMS.this.preferences.edit().putString("username", (SignupActivityWithSMS.this.phoneNumber.replaceAll("\\D", ""))).putString("phone", (SignupActivityWithSMS.this.phoneNumber.replaceAll("\\D", ""))).commit();
            if (!SignupActivityWithSMS.this.accountReady) {
                // The five-argument show makes this dialog cancelable, and it appears only on the
                // first run.
                SignupActivityWithSMS.this.progressDialog = ProgressDialog.show(SignupActivityWithSMS.this, "", SignupActivityWithSMS.this.getString(R.string.waiting_for_sms), true, true);
            }
            SignupActivityWithSMS.this.accountReady = true;
            // Every run starts a new timeout and replaces the resendTimer reference.
            SignupActivityWithSMS.this.resendTimer = new SmsSignupTimeoutTimer(this).start();
        }
    }
}
