/*
 * Runs the dialpad screen. Keypad buttons and hardware keys play a DTMF tone and append to the
 * NumberView, and the add-contact and delete buttons show or hide as the number becomes non-empty
 * or empty. dial() checks the length, fills in the last logged number when the field is empty, and
 * then either opens routing dialog 14 or sends a local broadcast. resetDisplay and showRate read
 * the static SipProvider balance and registration state. The local receiver is registered in
 * onCreate and unregistered in onDestroy. Contact picks come back through onActivityResult and can
 * lead to dialog 4 via showDialog.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.text.ClipboardManager;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.customview.DynamicTextView;
import com.elvalio.itelmobiledialer.customview.NumberView;
import com.elvalio.itelmobiledialer.customview.PresenceCache;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.signalling.StunInfo;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.ContactWrapper;
import com.elvalio.itelmobiledialer.util.ToneHelper;
import com.elvalio.pbxdialer.R;

import java.util.List;

/**
 * Implements OnLongClickListener for the delete button, so a long press clears the whole number
 * through onLongClick.
 */
public class ITelMobileDialerGUIActivity extends BaseActivity implements View.OnLongClickListener{
    private String statusText;
    /**
     * Static, so it is shared by every instance. resetDisplay rebuilds it and sets it to an empty
     * string when no balance is known.
     */
    public static String balanceText;
    private String registrationStatus;
    private String operatorName;
    public static boolean enabled = true;
    private StringBuilder displayBuffer;
    boolean keypadVisible;
    private ImageView zeroButton;
    /**
     * Filled by ContactWrapper.queryNumbers. Entry 0 is the contact name and the rest are numbers,
     * until dialog 4 removes the name.
     */
    List<String> contactNumbers;
    ToneHelper dtmfPlayer;
    public SharedPreferences preferences;

    public NumberView numberView;
    private View callButton;
    public Button closeButton;

    public Handler handler;
    boolean refreshOnResume = false;
    /**
     * Set only when the copy/paste popup opens with an empty clipboard. It records the caret end
     * at that moment.
     */
    int savedSelectionEnd;
    String lastDialedNumber;
    private DynamicTextView operatorView;
    private DynamicTextView statusView;
    DynamicTextView websiteView;
    TextView rateView, durationView;

    ImageButton deleteButton;
    ImageButton addContactButton;

    /**
     * Created as a field, registered in onCreate and unregistered in onDestroy. The two calls must
     * stay paired.
     */
    private BroadcastReceiver dialpadReceiver = new ActivityMessageReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the main looper, so the runnables posted in showWebsite and showRate run on the
        // UI thread.
        handler = new Handler(getMainLooper());
        dtmfPlayer = new ToneHelper();
        PresenceCache.getInstance(this, LoaderManager.getInstance(this));
        getSystemService(Context.KEYGUARD_SERVICE);
        Thread.currentThread().setName("GUI Thread");
        // Private "PBXDialer" preferences. dial reads "alwaysask" from them, and onActivityResult
        // reads "username" and "password".
        preferences = getApplicationContext().getSharedPreferences("PBXDialer", MODE_PRIVATE);
        LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));


        setContentView(R.layout.main);
        deleteButton = (ImageButton) findViewById(R.id.delete);
        addContactButton = (ImageButton) findViewById(R.id.add_contact);
        // A long press on delete goes to this activity's onLongClick, which clears the number
        // instead of removing one character.
        deleteButton.setOnLongClickListener(this);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        Configuration configuration = getResources().getConfiguration();
        // With a hardware keyboard in landscape the on-screen keypad is hidden, and digits then
        // arrive through onKeyDown.
        if (configuration.keyboard != Configuration.KEYBOARD_NOKEYS
                && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById(R.id.keypad).setVisibility(View.GONE);
        }
        callButton = findViewById(R.id.call);
        closeButton = (Button) findViewById(R.id.button_close);
        closeButton.setOnClickListener(new CloseClickListener(this));
        operatorView = (DynamicTextView) findViewById(R.id.operator);
        statusView = (DynamicTextView) findViewById(R.id.status);
        numberView = (NumberView) findViewById(R.id.tvNumber);
        numberView.addTextChangedListener(new DigitsVisibilityWatcher(this));

        zeroButton = (ImageView) findViewById(R.id.button_0);
        zeroButton.setLongClickable(true);
        zeroButton.setOnLongClickListener(new PlusLongClickListener(this));

        // setCustomSelectionActionModeCallback exists only from API 11, hence the version guard.
        if (Build.VERSION.SDK_INT >= 11) {
            numberView.setCustomSelectionActionModeCallback(new NoOpActionModeCallback(this));
        }
        numberView.setLongClickable(true);

        numberView.setOnLongClickListener(new ActivityLongClickListener(this));

        numberView.addTextChangedListener(new RateResetWatcher(this));

        websiteView = (DynamicTextView) findViewById(R.id.website);
        rateView = (TextView) findViewById(R.id.rate);
        durationView = (TextView) findViewById(R.id.duration);

        numberView.requestFocus();
        // Must run after all the findViewById calls. resetDisplay touches rateView, durationView
        // and numberView, and an earlier call would throw a NullPointerException that its catch
        // block logs and swallows.
        resetDisplay();
        findViewById(R.id.add_contact);
    }

    /**
     * Assumes the activity is hosted inside a RootActivity. The cast has no check, and a null
     * parent fails at requestRefresh.
     */
    final synchronized void notifyRootRefresh() {
        RootActivity root = (RootActivity) this.getParent();
        root.requestRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the registration made in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dialpadReceiver);
    }

    /**
     * The balance text is built only when a balance is known. For example, balance "12.50" gives
     * the balance label + "12.50 " + lastCallId. Any exception here is logged and swallowed, so a
     * partial reset is possible.
     */
    public final void resetDisplay() {
        try {
            // Both a null balance and an empty balance give an empty balanceText.
            if (SipProvider.balance != null && SipProvider.balance.length() > 0)
                balanceText = getString(R.string.balance_colon) + SipProvider.balance + " " + SipProvider.lastCallId;
            else
                balanceText = "";
            if (SipProvider.registered)
                registrationStatus = getString(R.string.registered);
            else
                registrationStatus = "";
            rateView.setText("");
            durationView.setText("");
            displayBuffer = new StringBuilder();
            // Setting the text fires both text watchers attached in onCreate, just as user edits
            // do.
            numberView.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Synchronized on the activity, the same monitor as setNumber, appendDigit and deleteDigit.
     */
    public final synchronized String getNumber() {
        return numberView.getText().toString();
    }

    public final synchronized void setNumber(final String number) {
        numberView.setText(number);
        // Moves the caret to the end so later digits are appended. For "123" the selection becomes
        // 3. A null number throws at setText.
        numberView.setSelection(number.length());
    }

    public final void setRegistrationStatus(final String regstatus) {
        // Only stores the value; nothing in this class displays registrationStatus.
        registrationStatus = regstatus;
    }

    public final void setOperator(final String operator) {
        operatorName = operator;
        if (operatorView != null)
            operatorView.setText(operatorName);
    }

    public final void showWebsite() {
        StunInfo stunInfo = SipProvider.getStunInfo();
        // One website is shown directly, several are handed to websiteRunnable through the
        // handler, and none does nothing. handler is set only in onCreate, so this must not be
        // called before it.
        if (stunInfo.operatorWebsite.size() == 1) {
            if (websiteView != null) {
                websiteView.setText(stunInfo.operatorWebsite.get(0));
            }
        } else if (stunInfo.operatorWebsite.size() > 1) {
            handler.post(websiteRunnable);
        }
    }

    /**
     * Initialized with the object, before onCreate runs.
     */
    Runnable websiteRunnable = new ActivityOperatorWebsiteTicker(this);


    @Override
    protected void onResume() {
        super.onResume();

        ActivityTracker.activityResumed();
        // One-shot flag: clearing it keeps later resumes from asking the root to refresh again.
        if (refreshOnResume) {
            notifyRootRefresh();
            refreshOnResume = false;
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }


    // Clears the number when the whole text is selected, so the next digit replaces it.
    final void clearSelection() {
        final int length = numberView.getText().length();
        final int i = numberView.getSelectionStart();
        final int j = numberView.getSelectionEnd();
        // Clears only a full, non-empty selection. With text "555" selected 0..3 the field is
        // emptied, while a bare caret at 0,0 leaves it alone because i == j.
        if ((i == 0) && (j == length) && (i != j)) {
            numberView.setText("");
        }
    }

    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.add_contact:
                // Above API 7 (ECLAIR_MR1) the ContactsContract insert-or-edit intent is used.
                // Older systems use the legacy Contacts.People insert. Both prefill the current
                // number.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
                    Intent contactAddingIntent = new Intent("android.intent.action.INSERT_OR_EDIT");
                    contactAddingIntent.setType("vnd.android.cursor.item/contact");

                    contactAddingIntent.putExtra(ContactsContract.Intents.Insert.PHONE, getNumber());

                    startActivity(contactAddingIntent);
                } else {
                    Intent contactAddingIntent = new Intent(Intent.ACTION_INSERT);
                    contactAddingIntent.setData(Contacts.People.CONTENT_URI);
                    contactAddingIntent.putExtra(Contacts.People.NUMBER, getNumber());
                    startActivity(contactAddingIntent);
                }
                break;
            case R.id.button_1:
                // Each key plays its tone, drops a full selection so the digit replaces it, then
                // inserts. Tone indexes are 0–9 for digits, 10 for star and 11 for hash, the same
                // mapping onKeyDown uses.
                playDtmf(1);
                clearSelection();
                appendDigit("1");
                break;

            case R.id.button_2:
                playDtmf(2);
                clearSelection();
                appendDigit("2");
                break;

            case R.id.button_3:
                playDtmf(3);
                clearSelection();
                appendDigit("3");
                break;

            case R.id.button_4:
                playDtmf(4);
                clearSelection();
                appendDigit("4");
                break;

            case R.id.button_5:
                playDtmf(5);
                clearSelection();
                appendDigit("5");
                break;

            case R.id.button_6:
                playDtmf(6);
                clearSelection();
                appendDigit("6");
                break;

            case R.id.button_7:
                playDtmf(7);
                clearSelection();
                appendDigit("7");
                break;

            case R.id.button_8:
                playDtmf(8);
                clearSelection();
                appendDigit("8");
                break;

            case R.id.button_9:
                playDtmf(9);
                clearSelection();
                appendDigit("9");
                break;

            case R.id.button_0:
                playDtmf(0);
                clearSelection();
                appendDigit("0");
                break;

            case R.id.button_star:
                playDtmf(10);
                clearSelection();
                appendDigit("*");
                break;

            case R.id.button_hash:
                playDtmf(11);
                clearSelection();
                appendDigit("#");
                break;

            case R.id.call:
                dial(getNumber());
                break;

            case R.id.delete:
                deleteDigit();
                break;
            default:
                break;
        }
        // Returns focus to the number field after any click, so the caret and hardware key input
        // stay there.
        numberView.requestFocus();
    }

    private void playDtmf(int tone) {
        dtmfPlayer.playTone(tone);
    }

    final void dial(final String number) {
        // A number over 22 characters is rejected: 23 characters only stores the error text in
        // registrationStatus and returns.
        if (number.length() > 22) {
            registrationStatus = getString(R.string.dialed_number_too_long);
            return;
        }
        // An empty field does not dial. It loads the last logged number so that a second press
        // places the call. An empty log leaves the field unchanged.
        if (number.length() == 0) {
            // an empty number redials the last number from the call log
            String lastNumber = DataHelper.getInstance(this).getLastLogNumber();
            if (lastNumber.length() != 0)
                setNumber(lastNumber);
            return;
        }


        // The "alwaysask" preference defaults to always_ask_no. The yes choice opens dialog 14,
        // and the number is not passed to it here.
        int mode = preferences.getInt("alwaysask", R.id.always_ask_no);
        if (mode == R.id.always_ask_yes) {
            showDialog(14);
            return;
        }
        // Otherwise the number goes out in a local broadcast under the "startcall" extra.
        sendDialerBroadcast(WIDGET_DIAL, number);

    }

    synchronized void deleteDigit() {

        numberView.deleteChar();
        // Both buttons are hidden once the last character is gone.
        if (numberView.length() == 0) {
            findViewById(R.id.add_contact).setVisibility(View.GONE);
            findViewById(R.id.delete).setVisibility(View.GONE);
        }

    }

    final synchronized void appendDigit(final String digit) {

        numberView.insertText(digit);
        // Only add_contact's visibility is checked. The two buttons are always shown and hidden
        // together, so it stands for both.
        if (findViewById(R.id.add_contact).getVisibility() != View.VISIBLE) {
            findViewById(R.id.add_contact).setVisibility(View.VISIBLE);
            findViewById(R.id.delete).setVisibility(View.VISIBLE);
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                // Request 2 returns a "number" extra that replaces the field. A missing extra
                // leaves the field as it is.
                case 2:
                    Bundle bundle = data.getExtras();
                    Object number = bundle.get("number");
                    if (number != null) {
                        setNumber(number.toString());
                    }
                    break;

                case 0:
                    contactNumbers = ContactWrapper.getInstance().queryNumbers(this, data.getData());
                    // the first entry is the contact name, the rest are its numbers
                    int count = contactNumbers.size();

                    // A count below 2 means only the name came back. Exactly 2 means one number,
                    // stripped of non-digits, so "+1 (555) 012" becomes "1555012". More than 2
                    // opens the picker dialog.
                    if (count < 2) {
                        Toast.makeText(this, R.string.no_number_found, Toast.LENGTH_LONG).show();
                    } else if (count == 2) {
                        setNumber(contactNumbers.get(1).replaceAll("\\D", "")); // pick up first and only number
                    } else {
                        // Removing dialog 4 first makes onCreateDialog rebuild it from the fresh
                        // contactNumbers; otherwise the cached dialog with the old list would
                        // reappear.
                        removeDialog(4);

                        showDialog(4);
                    }
                    break;

                case 15:
                    finish();
                    break;
                case 1:
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {

                case 1:
                    // A cancelled request 1 with an empty stored username or password opens the
                    // empty-credentials dialog 13.
                    if (preferences.getString("username", "").length() == 0 || preferences.getString("password", "").length() == 0) {
                        showDialog(13);
                    }
                    break;
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder = null;
        switch (id) {

            case 4: {
                // remove(0) changes contactNumbers, so it holds only numbers afterwards. That is
                // also why each showing needs a fresh query and the removeDialog call above.
                String contactName = contactNumbers.remove(0);
                String[] realNumbers = new String[contactNumbers.size()];
                contactNumbers.toArray(realNumbers);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(contactName)
                        .setIcon(R.drawable.icon)
                        .setItems(realNumbers, new ActivityNumberPickListener(this))
                        .create();
                break;
            }
            case 3:
                builder = new AlertDialog.Builder(this);
                builder.setIcon(R.drawable.icon).setTitle(R.string.operator_code);
                final EditText op = new EditText(this);
                op.setInputType(InputType.TYPE_CLASS_NUMBER);
                op.setHint(R.string.operator_code_hint);
                builder.setPositiveButton(android.R.string.ok, new ActivityOpCodeSaveListener(this, op));
                builder.setOnCancelListener(new ActivityCancelListener(this));
                dialog = builder.create();
                ((AlertDialog) dialog).setView(op, 10, 10, 10, 10);
                break;
            case 12:
                // Not cancelable, so the user has to choose between connect and exit.
                dialog = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.icon)
                        .setMessage(R.string.no_network_alert)
                        .setTitle(R.string.no_network_title)
                        .setCancelable(false)
                        .setPositiveButton(R.string.connect_button, new WifiSettingsClickListener(this))
                        .setNegativeButton(R.string.exit_button, new ActivityDialogFinishListener(this))
                        .create();
                break;
            // The "no" button has no listener, so it only dismisses the dialog.
            case 7:
                dialog = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.icon)
                        .setMessage(R.string.exit_confirmation)
                        .setTitle(R.string.exit_title)
                        .setPositiveButton(R.string.yes_button, new ActivityFinishClickListener(this))
                        .setNegativeButton(R.string.no_button, null).create();
                break;
            case 13:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.empty_credential_title)
                        .setIcon(R.drawable.icon)
                        .setMessage(R.string.empty_credential_alert)
                        .setPositiveButton(R.string.yes_button, new OptionsLaunchListener(this))
                        .setNegativeButton(R.string.no_button, new ActivityExitClickListener(this))
                        .setOnCancelListener(new ActivityCancelFinishListener(this)).create();
                break;


            case 14:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.call_routing_title)
                        .setIcon(R.drawable.icon)
                        .setMessage(R.string.call_routing_message)
                        .setPositiveButton(R.string.call_routing_voip, new VoipRoutingClickListener(this))
                        .setNegativeButton(R.string.call_routing_callthrough, new CallThroughRoutingClickListener(this))
                        .setOnCancelListener(new CallRoutingCancelListener(this)).create();
                break;

        }
        // Unknown ids return null.
        return dialog;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // KeyCharacterMap.getNumber maps the key to the digit or symbol it produces on this
        // device, or to 0 when there is none, so letter keys fall through to the keycode checks
        // below.
        final char pressedChar = KeyCharacterMap.load(event.getDeviceId()).getNumber(keyCode);
        if (pressedChar >= '0' && pressedChar <= '9') {
            playDtmf(pressedChar - '0');
            appendDigit(Character.toString(pressedChar));
        } else if (pressedChar == '*') {
            playDtmf(10);
            appendDigit(Character.toString(pressedChar));
        } else if (pressedChar == '#') {
            playDtmf(11);
            appendDigit(Character.toString(pressedChar));
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            deleteDigit();
        } else if (keyCode == KeyEvent.KEYCODE_CALL) {
            // The call key sends the broadcast directly, without dial()'s length check, redial or
            // routing dialog.
            sendDialerBroadcast(WIDGET_DIAL, getNumber());
        } else if (keyCode == KeyEvent.KEYCODE_ENDCALL) {
            // End-call is handled only when the parent is a RootActivity.
            if (this.getParent() instanceof RootActivity)
                ((RootActivity) this.getParent()).requestStatusUpdate();
        } else if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        } else
            finish();

        return true;
    }

    public final void setCallEnabled(boolean enabled) {
        callButton.setEnabled(enabled);
    }

    public final void showRate(final String rate) {
        // The "undefined" string clears both rate and duration and posts nothing.
        if (rate.equalsIgnoreCase(getString(R.string.undefined))) {
            rateView.setText("");
            durationView.setText("");
            return;
        }

        float duration = 0f, durSec = 0f;
        float durMin = 0f;

        try {
            // Duration in minutes is balance divided by rate. With balance "5" and rate "0.3" it
            // is 16.67, totalSec is round(1000.0) = 1000, so durMin is 16 and durSec is 40.
            duration = Float.parseFloat(SipProvider.balance) / Float.parseFloat(rate);
            Log.i("Rate", "Balance: " + SipProvider.balance + " Rate: " + rate + " Duration: " + duration);
            int totalSec = Math.round(duration * 60);
            // Integer division happens before the result is widened to float, so minutes are
            // always whole.
            durMin = totalSec / 60;
            durSec = totalSec % 60;
            Log.i("Rate", "Duration: " + duration + " Min: " + durMin + " Sec: " + durSec);

        } catch (NumberFormatException | NullPointerException e) {

        }
        // Seconds below 10 get a leading zero, so 3 minutes 7 seconds reads "3:07 min".
        String strDuration = (int) durMin + ":" + ((durSec < 10) ? "0" : "") + (int) durSec + " min";
        Log.i("Rate", "Duration: " + strDuration);
        // The rate and duration are posted only while a number is typed, and they are applied on
        // the main thread.
        if (numberView.getText().length() != 0)
            handler.post(new RateDurationUpdater(this, rate, strDuration));
    }

    /**
     * Extra key that the local broadcast from dial and onKeyDown carries the number under.
     */
    private static final String WIDGET_DIAL = "startcall";

    private void sendDialerBroadcast(String action, String value) {
        Intent broadcastIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        broadcastIntent.putExtra(action, value);
        // A LocalBroadcastManager broadcast reaches only receivers registered with it inside this
        // process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    public final void setStatus(final String status) {
        statusText = status;
        if (statusView != null)
            statusView.setText(statusText);
    }

    @Override
    public boolean onLongClick(View v) {
        setNumber("");
        return true;
    }

    // Shows a copy / paste / select-all tooltip below the given view.
    final boolean showCopyPastePopup(View anchor, EditText editText, Context context) {
        String clipboardText = "";
        if (Build.VERSION.SDK_INT < 11) {
            CharSequence legacyText = ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getText();
            if (legacyText != null) {
                clipboardText = legacyText.toString();
            }
        } else {
            ClipData primaryClip = ((android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                    .getPrimaryClip();
            if (primaryClip != null) {
                CharSequence clipText = primaryClip.getItemAt(0).getText();
                if (clipText != null) {
                    clipboardText = clipText.toString();
                }
            }
        }
        if (editText.getText().length() == 0 && clipboardText.length() == 0) {
            return true;
        }
        PopupWindow popupWindow = new PopupWindow(context);
        View popupView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.tooltip_layout, null);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(popupView);
        // A background drawable is set so that touches outside the popup can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
        popupView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupView.getMeasuredHeight();
        // The measured width is used to center the popup horizontally under the anchor.
        int measuredWidth = popupView.getMeasuredWidth();
        // y is the anchor bottom minus (half its height − 20). For an anchor at top 100 with
        // height 60, the bottom is 160 and y = 160 − 10 = 150.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, anchorRect.centerX() - measuredWidth / 2,
                anchorRect.bottom - (anchorRect.height() / 2 - 20));
        // The text length at opening time is handed to the copy, paste and select-all listeners.
        int length = editText.getText().length();
        ((Button) popupView.findViewById(R.id.copy_button))
                .setOnClickListener(new CopySelectedTextListener(this, length, editText, context, popupWindow));
        Button pasteButton = (Button) popupView.findViewById(R.id.paste_button);
        // Paste is enabled only when the clipboard has text. Otherwise it is disabled, and the
        // caret end is saved in savedSelectionEnd.
        if (clipboardText.length() > 0) {
            pasteButton.setEnabled(true);
            pasteButton.setOnClickListener(new PasteClipboardListener(this, context, popupWindow, editText, length));
        } else {
            pasteButton.setEnabled(false);
            savedSelectionEnd = editText.getSelectionEnd();
        }
        ((Button) popupView.findViewById(R.id.select_all_button))
                .setOnClickListener(new DialpadPopupClickListener(this, length, editText, popupWindow));
        popupWindow.setOnDismissListener(new DialpadPopupDismissListener(this, editText));
        return true;
    }

    final void placeCallThroughRoot(String number, int routingMode) {
        // opened from the Calls tab, the dialpad has no RootActivity parent: the choice goes to the
        // service's handler as RootActivity.sendServiceMessage sends it
        SipProvider.instance2.getDialerService().getServiceHandler().obtainMessage(routingMode, number).sendToTarget();
        // The number is already inside the queued message, so clearing the field here does not
        // change what is sent.
        setNumber("");
    }
}
