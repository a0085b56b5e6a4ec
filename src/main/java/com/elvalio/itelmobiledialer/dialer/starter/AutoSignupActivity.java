/*
 * Runs the SMS-based signup screen. A signup click checks that the SIM is ready and the dialer is
 * up, then either opens the SMS composer with a configuration message or, if an SMS was already
 * sent, goes straight to the signup request step. The message goes to the first signup number in
 * SipProvider's shared info, or to defaultNumber when that list is empty. A direct SmsManager
 * path, reached through permission listeners and SIM choice, sends the same text without the
 * composer. onCreate sets up the handler and the receivers; onDestroy removes pending runnables,
 * cancels the current timer and unregisters every receiver.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.data.UserSession;
import com.elvalio.itelmobiledialer.dialer.ProfileActivity;
import com.elvalio.itelmobiledialer.service.SignupManager;
import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.CountryCodes;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.pbxdialer.R;

import java.util.ArrayList;
import java.util.List;

public class AutoSignupActivity extends Activity
{
    /**
     * Fallback SMS destination, used whenever signupNumbers is empty.
     */
    public static String defaultNumber = "+15550100100";

    /**
     * Prefix of every signup SMS body; the device-id hash is appended right after it with no
     * separator.
     */
    public static String configPrefix = "REVEPBX configuration=";

    /**
     * Number that the signup step stores as username and phone. It is reset on every signup click
     * and set from a contact-pick result.
     */
    private String pickedNumber;
    private String countryCode;
    boolean activated;
    boolean signupPending = false;
    boolean smsSent = false;
    /**
     * Counts signup clicks. It only goes up when onSignUp gets past the SIM check.
     */
    int clickCount = 0;
    Handler handler = null;
    /**
     * Actions for the sent and delivered PendingIntents; onCreate registers smsStatusReceiver for
     * both.
     */
    String smsSentAction = "SMS_SENT";
    String smsDeliveredAction = "SMS_DELIVERED";
    /**
     * Holds the timer started last, so onDestroy can cancel it.
     */
    CountDownTimer timer;
    AlertDialog dialog;
    /**
     * Filled by chooseSimAndSendSms in the same order as the rows of the SIM choice dialog, so a
     * row index maps to its SubscriptionInfo.
     */
    ArrayList<SubscriptionInfo> subscriptions = new ArrayList();
    BroadcastReceiver smsStatusReceiver = new SmsSentResultReceiver(this);


    /**
     * Marks the signup as activated, replaces any progress dialog with the in-progress one, and
     * starts the PIN verification timer, keeping it in timer so onDestroy can cancel it.
     */
    final class ActivateRunnable
        implements Runnable
    {
        final AutoSignupActivity activity = AutoSignupActivity.this;

        @Override
        public final void run()
        {
            activated = true;
            Log.d("Signup", "OnActivateRunnable");
            showProgress(getString(R.string.singup_in_progress));
            timer = (new AutoPinVerificationTimer(this)).start();
        }
    }


    /**
     * Final signup step, posted on the handler either at once or 30 seconds after the composer
     * opens. It saves the number, shows progress, clears responseReceived for this attempt and
     * starts the timeout timer.
     */
    final class SendSignupRunnable
        implements Runnable
    {
        final AutoSignupActivity activity = AutoSignupActivity.this;

        @Override
        public final void run()
        {
            Log.d("Signup", (new StringBuilder()).append("Sending signup request to server.. with number: ").append(pickedNumber).toString());
            try {
                // Non-digits are stripped before saving, so "+1 234-567" is stored as "1234567";
                // commit writes synchronously before the timer starts.
                preferences.edit().putString("username", pickedNumber.replaceAll("\\D", "")).putString("phone", pickedNumber.replaceAll("\\D", "")).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
            showProgress(getString(R.string.singup_in_progress));
            // Cleared before the timeout timer starts, so a flag left over from an earlier attempt
            // is not counted for this one.
            responseReceived = false;
            timer = (new AutoSignupTimeoutTimer(this)).start();
        }
    }


    private ProgressDialog progressDialog;
    private SharedPreferences preferences;
    private BroadcastReceiver signupReceiver = new SignupIntentReceiver(this);
    /**
     * volatile, so a write from one thread is seen by any thread that reads it later.
     */
    volatile boolean responseReceived;

    public AutoSignupActivity()
    {
        responseReceived = false;
    }

    // Entry point for the listener classes of this package.
    static void sendSmsFromSubscription(AutoSignupActivity activity, int subscriptionId)
    {
        activity.sendSms(subscriptionId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_auto_signup);
        UserSession.setReadyToSendSubscribe(false);
        handler = new Handler();
        preferences = getSharedPreferences("PBXDialer", MODE_PRIVATE);
        // Set to true here, so onSignUp takes the composer path on the first click unless other
        // code clears the flag.
        SignupManager.isSignupNumbersFound = true;
        // signupReceiver is registered twice: once with LocalBroadcastManager for the app's signup
        // intent, and once with the system for incoming SMS. onDestroy unregisters it from both.
        LocalBroadcastManager.getInstance(this).registerReceiver(signupReceiver, new IntentFilter("com.elvalio.itelmobiledialer.signupintent"));
        registerReceiver(signupReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(smsSentAction);
        intentfilter.addAction(smsDeliveredAction);
        registerReceiver(smsStatusReceiver, intentfilter);
    }

    @Override
    protected void onDestroy()
    {
        // Passing null removes every pending runnable, including the SendSignupRunnable posted 30
        // seconds after the composer opens, so it cannot run on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (timer != null)
        {
            timer.cancel();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(signupReceiver);
        unregisterReceiver(signupReceiver);
        unregisterReceiver(smsStatusReceiver);
        super.onDestroy();
    }

    public void onSignUp(View view)
    {
        // Cleared on every click, so a number picked earlier is not reused.
        pickedNumber = "";
        TelephonyManager telephonymanager = (TelephonyManager)getSystemService("phone");
        boolean flag;
        // Only SIM_STATE_READY counts; an absent, locked or unknown SIM leads to the SIM-missing
        // dialog.
        if (telephonymanager.getSimState() == TelephonyManager.SIM_STATE_READY)
            flag = true;
        else
            flag = false;
        if (!flag) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.icon);
            builder.setTitle(R.string.sim_not_present);
            builder.setMessage(R.string.signup_message_sim_card_not_present);
            builder.setPositiveButton(R.string.ok, new AutoSignupFinishListener(this));
            builder.create().show();
            return;
        }
        // When the dialer is not ready, only a toast is shown, but the smsSent branch below is
        // still checked on its own.
        if (!ActivityTracker.isDialerReady())
        {
            Toast.makeText(this, R.string.dialer_not_ready, Toast.LENGTH_LONG).show();
        } else
        if (SignupManager.isSignupNumbersFound && !smsSent)
        {
            sendSignupSms();
        }
        // Once an SMS has been sent, the composer is skipped: any open dialog is dismissed and the
        // signup step is posted to run next on the handler.
        if (smsSent)
        {
            pickedNumber = "";
            Toast.makeText(this, R.string.sms_aleady_sent_sending_signup, Toast.LENGTH_LONG).show();
            if (dialog != null && dialog.isShowing())
            {
                dialog.dismiss();
            }
            handler.post(new SendSignupRunnable());
        }
        clickCount++;
    }

    private void sendSms(int subscriptionId)
    {
        String smsText = (new StringBuilder()).append(configPrefix).append(DialerUtils.getDeviceIdHash(this)).toString();
        PendingIntent pendingintent;
        PendingIntent pendingintent1;
        try
        {
            showProgress(getString(R.string.sms_sent_waiting_for_response_from_server));
            // Both PendingIntents use request code 0 but differ by action, so the system keeps
            // them as two separate broadcasts.
            pendingintent = PendingIntent.getBroadcast(this, 0, new Intent(smsSentAction), 0);
            pendingintent1 = PendingIntent.getBroadcast(this, 0, new Intent(smsDeliveredAction), 0);
            // SDK_INT above 22 means API 23 or later, where the SMS goes out through the given
            // subscription. Older devices use the default SmsManager and ignore subscriptionId.
            if (Build.VERSION.SDK_INT > 22) {
                SmsManager smsmanager = SmsManager.getSmsManagerForSubscriptionId(subscriptionId);
                String destination;
                // The first configured signup number is used; if the list is empty, the SMS goes
                // to defaultNumber.
                if (SipProvider.getStunInfo().signupNumbers.size() > 0) {
                    destination = SipProvider.getStunInfo().signupNumbers.get(0);
                } else {
                    destination = defaultNumber;
                }
                smsmanager.sendTextMessage(destination, null, smsText, pendingintent, pendingintent1);
                String loggedDestination;
                if (SipProvider.getStunInfo().signupNumbers.size() > 0) {
                    loggedDestination = SipProvider.getStunInfo().signupNumbers.get(0);
                } else {
                    loggedDestination = defaultNumber;
                }
                Log.w("SplashScreenActivity", (new StringBuilder()).append("Sending SMS from subscriberID ").append(subscriptionId).append(" to : ").append(loggedDestination).append(" Text: ").append(smsText).toString());
                return;
            } else {
                SmsManager smsmanager1 = SmsManager.getDefault();
                String destination;
                if (SipProvider.getStunInfo().signupNumbers.size() > 0) {
                    destination = SipProvider.getStunInfo().signupNumbers.get(0);
                } else {
                    destination = defaultNumber;
                }
                smsmanager1.sendTextMessage(destination, null, smsText, pendingintent, pendingintent1);
                String loggedDestination;
                if (SipProvider.getStunInfo().signupNumbers.size() > 0) {
                    loggedDestination = SipProvider.getStunInfo().signupNumbers.get(0);
                } else {
                    loggedDestination = defaultNumber;
                }
                Log.w("SplashScreenActivity", (new StringBuilder()).append("Sending SMS to: ").append(loggedDestination).append(" Text: ").append(smsText).toString());
                return;
            }
        } catch (Exception exception) {
            // Any exception while preparing or sending closes the progress dialog and offers the
            // user the chance to send the message themselves.
            Toast.makeText(getApplicationContext(), R.string.sms_failed_try_again, Toast.LENGTH_LONG).show();
            dismissProgress();
            showSmsFailedDialog(getString(R.string.sms_not_sent_title), getString(R.string.sms_not_sent_message));
            exception.printStackTrace();
        }
    }

    final void dismissProgress()
    {
        // The null check makes repeated calls harmless, and clearing the field lets showProgress
        // create a fresh dialog.
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showProgress(String message)
    {
        // Keeps at most one progress dialog: an existing one is dismissed before the new message
        // is shown.
        if (progressDialog == null)
        {
            progressDialog = ProgressDialog.show(this, "", message, true);
        } else
        {
            dismissProgress();
            progressDialog = ProgressDialog.show(this, "", message, true);
        }
        // Not cancelable, so back cannot close it; only dismissProgress or the next showProgress
        // removes it.
        progressDialog.setCancelable(false);
    }

    public void onVoice(View view)
    {
        // Removing first discards any cached dialog, so onCreateDialog is asked again for id 1.
        removeDialog(1);
        showDialog(1);
    }

    final synchronized void sendRestartBroadcast()
    {
        // Asks the dialer GUI, through a local broadcast, to restart the SIP provider. The extra's
        // key carries the request and its value is empty.
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("restart_sip_provider", "");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        Log.d("SignupTrace", (new StringBuilder("SignUp Activity with SMS: RequestCode: ")).append(requestCode).append(" ResultCode:  ").append(resultCode).toString());
        // A returned activity that supplies no intent is ignored.
        if (intent == null)
        {
            return;
        }
        // A contact-pick result supplies the signup number; any other result is treated as a
        // country-code choice.
        if (intent.hasExtra("Return Action") && intent.getStringExtra("Return Action").equals("PickFromMultipleContactsForMultipleLineNumbers"))
        {
            pickedNumber = intent.getStringExtra("NumberPicked");
        } else
        {
            countryCode = intent.getStringExtra("CountryCode");
            // The CountryCodes index selects the flag drawable, whose bounds are set to 60 by 40.
            int k = CountryCodes.indexOfCountryCode(countryCode);
            getResources().getDrawable(CountryCodes.flagResourceIds[k]).setBounds(0, 0, 60, 40);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Only id 3 builds a dialog, the exit confirmation; every other id gets null.
        if (id != 3)
        {
            return null;
        }
        return new AlertDialog.Builder(this).setIcon(R.drawable.icon).setMessage(R.string.exit_confirmation).setTitle(R.string.exit_title).
                setPositiveButton(R.string.yes_button, new AutoSignupFinishClickListener(this)).
                setNegativeButton(R.string.no_button, null).create();
    }

    final void showSmsFailedDialog(String title, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.icon);
        // The failure message is followed by the question whether to send it yourself. Yes, exit
        // and cancel each go to their own listener.
        builder.setMessage((new StringBuilder()).append(message).append(" ").append(getString(R.string.would_you_like_to_send_it_yourself)).toString());
        builder.setTitle(title);
        builder.setPositiveButton(R.string.yes, new AutoSignupConfirmClickListener(this));
        builder.setNegativeButton(R.string.exit_button, new AutoSignupCloseClickListener(this));
        builder.setOnCancelListener(new AutoSignupCancelListener(this));
        builder.create().show();
    }

    final void sendSignupSms()
    {
        // Same body as the direct SMS path: the configuration prefix plus the device-id hash.
        String smsText = (new StringBuilder()).append(configPrefix).append(DialerUtils.getDeviceIdHash(this)).toString();
        showProgress(getString(R.string.waiting_for_sms_response));
        Intent intent = new Intent("android.intent.action.SENDTO");
        String destination;
        if (SipProvider.getStunInfo().signupNumbers.size() > 0) {
            destination = SipProvider.getStunInfo().signupNumbers.get(0);
        } else {
            destination = defaultNumber;
        }
        // An sms: URI with the signup number addresses the composer. The sms_body and exit_on_sent
        // extras fill in the text and ask the composer to close after sending.
        intent.setData(Uri.parse((new StringBuilder()).append("sms:").append(destination).toString()));
        intent.putExtra("sms_body", smsText);
        intent.putExtra("exit_on_sent", true);
        // Request code 1010 routes the result to onActivityResult.
        startActivityForResult(intent, 1010);
        // The signup step runs 30 seconds later whether or not the user actually sent the message.
        handler.postDelayed(new SendSignupRunnable(), 30000L);
    }


    /**
     * Back opens an exit confirmation instead of closing the screen; the yes action goes to
     * AutoSignupBackClickListener.
     */
    @Override
    public void onBackPressed()
    {
        (new AlertDialog.Builder(this)).setIcon(R.drawable.icon).setMessage(R.string.exit_confirmation).setTitle(R.string.exit_title).setPositiveButton(R.string.yes_button, new AutoSignupBackClickListener(this)).setNegativeButton(R.string.no_button, null).create().show();
    }

    // Lets the user pick a SIM when more than one is active, otherwise sends the SMS right away.
    static void chooseSimAndSendSms(AutoSignupActivity activity)
    {
        List<SubscriptionInfo> subscriptionList = activity.getSystemService(SubscriptionManager.class).getActiveSubscriptionInfoList();
        // The active subscription list can be null, so null is treated as an empty list.
        if (subscriptionList == null)
        {
            subscriptionList = new ArrayList<>();
        }
        // Cleared first, so entries from an earlier dialog do not shift the row indexes.
        activity.subscriptions.clear();
        if (subscriptionList.size() > 1)
        {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
            builder.setTitle("Send SMS using");
            ArrayList<String> names = new ArrayList<>();
            for (SubscriptionInfo info : subscriptionList)
            {
                // Slot indexes start at 0, so the SIM in slot 0 is listed as SIM 1.
                names.add("SIM " + (info.getSimSlotIndex() + 1) + " : " + info.getDisplayName());
                activity.subscriptions.add(info);
            }
            builder.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names), new SimSelectionClickListener(activity));
            builder.setNegativeButton(R.string.cancel, new AutoSignupDismissClickListener(activity));
            builder.create().show();
            return;
        }
        // A single SIM is used without asking. With no SIM, a toast asks the user to check the
        // slot.
        if (subscriptionList.size() == 1)
        {
            activity.sendSms(subscriptionList.get(0).getSubscriptionId());
            return;
        }
        Toast.makeText(activity, R.string.no_sim_found_please_check_sim_slot, Toast.LENGTH_LONG).show();
    }

    static void exitToSplash(AutoSignupActivity activity)
    {
        // Tells the splash screen through a local broadcast to exit, then closes this activity.
        Intent intent = new Intent("splash_intent");
        intent.putExtra("exit", "");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        activity.finish();
    }

    static void openProfileUpdate(AutoSignupActivity activity)
    {
        Intent intent = new Intent(activity, ProfileActivity.class);
        // NEW_TASK together with CLEAR_TASK clears the existing task, this activity included, so
        // back from the profile screen does not come here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("IS_PROFILE_UPDATE", true);
        activity.startActivity(intent);
    }

    static void showMessage(AutoSignupActivity activity, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new AutoSignupDismissClickListener(activity));
        builder.create().show();
    }

    static void sendDialerGuiBroadcast(AutoSignupActivity activity, String key, String value)
    {
        // Sends a single key/value extra to the dialer GUI intent through a local broadcast.
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

}
