/*
 * Dialpad screen that runs as a child of RootActivity; many methods cast getParent() to it, so it
 * fails outside that parent. Digits come from on-screen buttons and hardware keys into a
 * NumberView, with a ToneHelper tone for each. A dial goes through dialNumber, which checks the
 * length, the empty case and the "alwaysask" preference, and then to forwardDial, which hands the
 * number and a mode to RootActivity.sendServiceMessage. Balance, registration and rate text are
 * read from static SipProvider fields, and balance and registration changes are pushed to the
 * parent. Dialogs are keyed by numeric ids through showDialog and onCreateDialog, with listener
 * classes that call back into this activity. A GuiMessageReceiver is registered in onCreate and
 * removed only in onDestroy, so it keeps receiving while the screen is paused.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Contacts;
import android.text.InputType;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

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

public class ITelMobileDialerGUI extends BaseActivity implements View.OnLongClickListener {
    /**
     * Static, so the value outlives and is shared by every instance; written by refreshDisplay and
     * updateBalanceTitle.
     */
    public static String balanceText;
    public static boolean dialerActive = true;
    /** True until the first launch has been handled (pref "first_launch"); RootActivity and Options read it. */
    public static boolean firstLaunch = true;
    TextView rateView;
    TextView durationView;
    /** The copy/paste popup of the number field and its buttons (TooltipLongClickListener). */
    PopupWindow tooltipPopup;
    Button copyButton;
    Button pasteButton;
    Button selectAllButton;
    DynamicTextView websiteView;
    /**
     * Bound to the main looper, so runnables posted here, such as the website ticker and
     * CallInfoUpdater, touch views on the UI thread.
     */
    public Handler handler;
    String savedNumber;
    Button leftButton;
    Button middleButton;
    Button rightButton;
    public SharedPreferences preferences;
    private StringBuilder numberBuffer;
    private String statusMessage;
    private String registrationText;
    private String operatorText;
    private DynamicTextView operatorView;
    private DynamicTextView statusView;
    private View callButton;
    public NumberView numberView;
    /**
     * When set, the next onResume calls refreshRoot once and then clears it.
     */
    boolean refreshNeeded = false;
    boolean exiting;
    /** True between onPause and onResume; OperatorWebsiteTicker stops cycling while it is set. */
    boolean paused;
    /**
     * Phone numbers from a picked contact: element 0 is used as the dialog title and the rest as
     * the choices, so fewer than two entries means no number.
     */
    List<String> operatorChoices;
    PopupWindow popupWindow;
    ToneHelper toneHelper;
    private BroadcastReceiver dialpadReceiver = new GuiMessageReceiver(this);
    Runnable websiteTicker = new OperatorWebsiteTicker(this);

    /**
     * Locks on the activity, the same lock used by getNumber, setNumber, appendDigit and
     * clearNumber.
     */
    final synchronized void refreshRoot() {
        ((RootActivity) getParent()).requestRefresh();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(getMainLooper());

        toneHelper = new ToneHelper();
        // The returned instance is not stored here.
        PresenceCache.getInstance(this, androidx.loader.app.LoaderManager.getInstance(this));

        getSystemService(KEYGUARD_SERVICE);
        Thread.currentThread().setName("GUI Thread");
        // Private preference file read here for "alwaysask", "username" and "password".
        preferences = getApplicationContext().getSharedPreferences("PBXDialer", MODE_PRIVATE);
        // Paired with the unregister in onDestroy, not onPause, so dialpad broadcasts are handled
        // even while the screen is in the background.
        LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

        setContentView(R.layout.main);
        // A long press on delete goes to onLongClick and clears the whole number, while a short
        // press in onClick removes one character.
        findViewById(R.id.delete).setOnLongClickListener(this);
        Configuration config = getResources().getConfiguration();

        // hide the on-screen keypad when a hardware keyboard is present in landscape
        if (config.keyboard != 1 && config.orientation == 2) {
            findViewById(R.id.keypad).setVisibility(View.GONE);
        }


        callButton = findViewById(R.id.call);
        operatorView = (DynamicTextView) findViewById(R.id.operator);
        statusView = (DynamicTextView) findViewById(R.id.status);
        numberView = (NumberView) findViewById(R.id.tvNumber);
        // The custom selection action-mode callback is only installed on API 11 and above.
        if (Build.VERSION.SDK_INT >= 11) {
            numberView.setCustomSelectionActionModeCallback(new DialerActionModeCallback(this));
        }
        numberView.setOnLongClickListener(new TooltipLongClickListener(this));
        numberView.addTextChangedListener(new DialedNumberWatcher(this));
        websiteView = (DynamicTextView) findViewById(R.id.website);
        rateView = (TextView) findViewById(R.id.rate);
        durationView = (TextView) findViewById(R.id.duration);
        numberView.requestFocus();
        // Must run after the views are looked up; if rateView were still null, the exception would
        // be caught and the remaining resets skipped.
        refreshDisplay();
        // Restores the operator text kept by the parent activity.
        setOperatorText(((RootActivity) getParent()).getSavedText());
        showOperatorWebsite();
        updateBalanceTitle(balanceText);
        // Shows the registration text that refreshDisplay has just computed.
        showStatusText(registrationText);
        findViewById(R.id.add_contact);

    }

    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dialpadReceiver);
    }

    /**
     * The balance line is built only when a non-empty balance is known, for example the label,
     * then "12.50", a space, then lastCallId. Any exception is printed and the remaining resets are
     * skipped.
     */
    public final void refreshDisplay() {
        try {
            if (SipProvider.balance != null && SipProvider.balance.length() > 0) {
                balanceText = getString(R.string.balance_colon) + SipProvider.balance + " " + SipProvider.lastCallId;
            } else {
                balanceText = "";
            }
            if (SipProvider.registered) {
                registrationText = getString(R.string.registered);
            } else {
                registrationText = "";
            }
            rateView.setText("");
            durationView.setText("");
            numberBuffer = new StringBuilder();
            numberView.setText("");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the live text of the field, not numberBuffer.
     */
    public final synchronized String getNumber() {
        return numberView.getText().toString();
    }

    public final synchronized void setNumber(String number) {
        numberView.setText(number);
        // Puts the caret at the end, for example after "123" at offset 3, so the next digit is
        // appended; number must be non-null.
        numberView.setSelection(number.length());
    }

    /**
     * Stores the text and asks the parent to update its balance display; the local views are not
     * touched.
     */
    public final void updateBalanceTitle(String s) {
        balanceText = s;
        updateRootBalance();
        Log.d("iTelMobileDialerGUI", "called updateBalanceTitle: " + String.valueOf(s));
    }

    /**
     * Only stores the text and notifies the parent; statusView is updated separately through
     * setStatusText.
     */
    public final void setRegistrationText(String text) {
        registrationText = text;
        updateRootBalance();
    }

    public final void setStatusText(String text) {
        showStatusText(text);
    }

    /**
     * The text is kept even when statusView is not yet inflated, and the view is updated only once
     * it exists.
     */
    private void showStatusText(String text) {
        statusMessage = text;
        if (statusView != null) {
            statusView.setText(statusMessage);
        }
    }

    public final void setOperatorText(String text) {
        operatorText = text;
        if (operatorView != null) {
            operatorView.setText(operatorText);
        }
    }

    /**
     * One website is shown directly; more than one starts websiteTicker on the handler, which
     * cycles through them; none leaves the view as it was.
     */
    public final void showOperatorWebsite() {
        StunInfo sInfo = SipProvider.getStunInfo();
        if (sInfo.operatorWebsite.size() == 1) {
            if (websiteView != null) {
                websiteView.setText(sInfo.operatorWebsite.get(0));
            }
        } else {
            if (sInfo.operatorWebsite.size() > 1) {
                handler.post(websiteTicker);
            }
        }

    }

    /**
     * Runs on each return to the foreground and syncs the parent's indicator and the status text
     * with the current SipProvider.registered value.
     */
    protected void onResume() {
        super.onResume();
        paused = false;
        ActivityTracker.track();
        if (refreshNeeded) {
            refreshRoot();
            refreshNeeded = false;
        }
        setRootCallEnabled(SipProvider.registered);
        // Shows "registering" rather than an empty string when not yet registered.
        showStatusText(getString(SipProvider.registered ? R.string.registered : R.string.registering));
    }

    protected void onPause() {
        super.onPause();
        paused = true;
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * Clears the field only when the whole text is selected and the selection is non-empty, for
     * example "555" selected from 0 to 3; a partial selection or a bare caret is left as it is.
     */
    private void deleteSelection() {
        int len = numberView.getText().length();
        int start = numberView.getSelectionStart();
        int end = numberView.getSelectionEnd();
        if (start == 0 && end == len && start != end) {
            numberView.setText("");
        }
    }

    /**
     * Digit buttons play their tone, replace a full selection and then insert; star and hash use
     * tone indices 10 and 11, the same as onKeyDown.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_0:
                playDigitTone(0);
                deleteSelection();
                appendDigit("0");
                break;
            case R.id.button_1:
                playDigitTone(1);
                deleteSelection();
                appendDigit("1");
                break;
            case R.id.button_2:
                playDigitTone(2);
                deleteSelection();
                appendDigit("2");
                break;
            case R.id.button_3:
                playDigitTone(3);
                deleteSelection();
                appendDigit("3");
                break;
            case R.id.button_4:
                playDigitTone(4);
                deleteSelection();
                appendDigit("4");
                break;
            case R.id.button_5:
                playDigitTone(5);
                deleteSelection();
                appendDigit("5");
                break;
            case R.id.button_6:
                playDigitTone(6);
                deleteSelection();
                appendDigit("6");
                break;
            case R.id.button_7:
                playDigitTone(7);
                deleteSelection();
                appendDigit("7");
                break;
            case R.id.button_8:
                playDigitTone(8);
                deleteSelection();
                appendDigit("8");
                break;
            case R.id.button_9:
                playDigitTone(9);
                deleteSelection();
                appendDigit("9");
                break;
            case R.id.button_star:
                playDigitTone(10);
                deleteSelection();
                appendDigit("*");
                break;
            case R.id.button_hash:
                playDigitTone(11);
                deleteSelection();
                appendDigit("#");
                break;
            // A short press removes a single character; the long press clears everything.
            case R.id.delete:
                clearNumber();
                break;
            case R.id.call:
                dialNumber(getNumber(), 1);
                break;
            case R.id.add_contact:
                // With video enabled the button places a mode-15 dial instead of adding a contact.
                if (SipProvider.getStunInfo().VIDEO) {
                    dialNumber(getNumber(), 15);
                } else if (Build.VERSION.SDK_INT > 7) {
                    Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");
                    intent.setType("vnd.android.cursor.item/contact");
                    intent.putExtra("phone", getNumber());
                    startActivity(intent);
                } else {
                    Intent intent2 = new Intent("android.intent.action.INSERT");
                    intent2.setData(Contacts.People.CONTENT_URI);
                    intent2.putExtra("number", getNumber());
                    startActivity(intent2);
                }
                break;

        }
        // Returns focus to the number field after any button, so hardware keys keep reaching this
        // screen.
        numberView.requestFocus();
    }

    private void playDigitTone(int i) {
        toneHelper.playTone(i);
    }

    /**
     * More than 22 characters is rejected with a message and nothing is dialed.
     */
    final void dialNumber(String number, int stunMode) {
        if (number.length() > 22) {
            setRegistrationText(getString(R.string.dialed_number_too_long));
            return;
        }
        // Dialing an empty field does not place a call; it fills in the last logged number, for
        // example "0123", so that a second press dials it. If there is no logged number, nothing
        // happens.
        if (number.length() == 0) {
            // an empty dial recalls the last logged number
            String lastnumber = DataHelper.getInstance(this).getLastLogNumber();
            if (lastnumber.length() != 0) {
                setNumber(lastnumber);
                return;
            }
            return;
        }
        // The stored value is a radio-button id; when it is the "yes" id, dialog 14 asks whether
        // to route by VoIP or call-through instead of dialing straight away.
        if (preferences.getInt("alwaysask", R.id.always_ask_no) == R.id.always_ask_yes) {
            showDialog(14);
        } else {
            forwardDial(number, stunMode);
        }
    }

    /**
     * Hands the number and mode to the parent's service and then empties the field.
     */
    final void forwardDial(String number, int stunMode) {
        ((RootActivity) getParent()).sendServiceMessage(number, stunMode);
        setNumber("");
    }

    private synchronized void clearNumber() {
        numberView.deleteChar();
    }

    private synchronized void appendDigit(String number) {
        numberView.insertText(number);
    }

    /**
     * Request 1 cancelled with an empty username or password opens dialog 13; other cancelled
     * requests do nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes other than RESULT_OK and RESULT_CANCELED are ignored.
        if (resultCode != RESULT_OK) {
            if (resultCode == RESULT_CANCELED) {
                switch (requestCode) {
                    case 1:
                        if (preferences.getString("username", "").length() == 0 || preferences.getString("password", "").length() == 0) {
                            showDialog(13);
                        }
                    default:
                }
            }
        } else {
            Object obj;
            switch (requestCode) {
                // Contact pick: two entries mean one number, whose non-digits are stripped, for
                // example "+1 (555) 010" becomes "1555010".
                case 0:
                    operatorChoices = ContactWrapper.getInstance().queryNumbers(this, data.getData());
                    int count = operatorChoices.size();
                    if (count < 2) {
                        Toast.makeText(this, R.string.no_number_found, Toast.LENGTH_LONG).show();
                        return;
                    } else if (count == 2) {
                        String no = (String) operatorChoices.get(1);
                        setNumber(no.replaceAll("\\D", ""));
                        return;
                    } else {
                        // Dropping the cached dialog forces onCreateDialog to rebuild it from the
                        // fresh choices; otherwise showDialog would reuse the old list.
                        removeDialog(4);
                        showDialog(4);
                        return;
                    }
                case 1:
                    return;
                // Takes the "number" extra from the returned intent; a missing extra leaves the
                // field unchanged.
                case 2:
                    Bundle extras = data.getExtras();
                    obj = extras.get("number");
                    if (obj != null) {
                        setNumber(obj.toString());
                        return;
                    }
                    return;
                // Return from the mode-15 activity ends this screen through exitActivity.
                case 15:
                    exitActivity();
                    return;
                default:
            }
        }
    }

    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 3:
                AlertDialog.Builder opDialogBuilder = new AlertDialog.Builder(this);
                opDialogBuilder.setIcon(R.drawable.icon).setTitle(R.string.operator_code);
                EditText opCodeInput = new EditText(this);
                // Numeric keyboard for the operator code; saving is done by OpCodeSaveListener
                // with the same EditText.
                opCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                opCodeInput.setHint(R.string.operator_code_hint);
                DialogInterface.OnClickListener opSaveListener = new OpCodeSaveListener(this, opCodeInput);
                opDialogBuilder.setPositiveButton(17039370, opSaveListener);
                opDialogBuilder.setOnCancelListener(new GuiCancelListener(this));
                AlertDialog opDialog = opDialogBuilder.create();
                // The EditText is set with 10-pixel spacing on each side.
                opDialog.setView(opCodeInput, 10, 10, 10, 10);
                return opDialog;
            case 4:
                if (operatorChoices == null) {
                    return null;
                }
                // remove(0) takes the title out of the shared list, so the list must be refilled
                // before any rebuild, as the contact-pick path does before calling removeDialog.
                String title = (String) operatorChoices.remove(0);
                return new AlertDialog.Builder(this).setTitle(title).setIcon(R.drawable.icon).setItems((String[]) operatorChoices.toArray(new String[0]), new NumberPickListener(this)).create();
            case 7:
                DialogInterface.OnClickListener yesListener = new GuiOkListener(this);
                // "No" has no listener and only closes the dialog; "yes" goes to GuiOkListener.
                return new AlertDialog.Builder(this).setIcon(R.drawable.icon).setMessage(R.string.exit_confirmation).setTitle(R.string.exit_title).setPositiveButton(R.string.yes_button, yesListener).setNegativeButton(R.string.no_button, null).create();
            case 12:
                // Not cancelable, so the user must choose between the connect and exit buttons.
                return new AlertDialog.Builder(this).setIcon(R.drawable.icon).setMessage(R.string.no_network_alert).setTitle(R.string.no_network_title).setCancelable(false).setPositiveButton(R.string.connect_button, new WifiSettingsDialogListener(this)).setNegativeButton(R.string.exit_button, new DialogRetryListener(this)).create();
            case 13:
                // Cancelling this dialog is handled separately by DialogCancelFinishListener,
                // apart from the no button.
                return new AlertDialog.Builder(this).setTitle(R.string.empty_credential_title).setIcon(R.drawable.icon).setMessage(R.string.empty_credential_alert).setPositiveButton(R.string.yes_button, new OptionsDialogListener(this)).setNegativeButton(R.string.no_button, new DialogExitListener(this)).setOnCancelListener(new DialogCancelFinishListener(this)).create();
            case 14:
                // The two buttons choose the routing; cancelling goes to
                // DialogDismissCancelListener.
                return new AlertDialog.Builder(this).setTitle(R.string.call_routing_title).setIcon(R.drawable.icon).setMessage(R.string.call_routing_message).setPositiveButton(R.string.call_routing_voip, new VoipCallDialogListener(this)).setNegativeButton(R.string.call_routing_callthrough, new CallThroughDialogListener(this)).setOnCancelListener(new DialogDismissCancelListener(this)).create();
            default:
                return null;
        }
    }

    /**
     * The key is mapped to its number character first, so a hardware digit is found even when the
     * key code differs; for example '7' (55) plays tone 55 − 48 = 7.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        char code = KeyCharacterMap.load(event.getDeviceId()).getNumber(keyCode);
        if (code >= 48 && code <= 57) {
            playDigitTone(code - 48);
            appendDigit(Character.toString(code));
        } else if (code == 42) {
            playDigitTone(10);
            appendDigit(Character.toString(code));
        } else if (code == 35) {
            playDigitTone(11);
            appendDigit(Character.toString(code));
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            clearNumber();
        } else if (keyCode == KeyEvent.KEYCODE_CALL) {
            dialNumber(getNumber(), 1);
        } else if (keyCode == KeyEvent.KEYCODE_ENDCALL) {
            ((RootActivity) getParent()).requestStatusUpdate();
        } else {
            // Back (key code 4) opens the exit confirmation; any other unhandled key returns
            // false, so the system handles it.
            if (keyCode != 4) {
                return false;
            }
            showDialog(7);
        }
        return true;
    }

    /**
     * Sets the flag before the parent logs out and this activity finishes.
     */
    final void exitActivity() {
        exiting = true;
        ((RootActivity) getParent()).logoutAndFinish();
        finish();
    }

    public final void setCallEnabled(boolean enabled) {
        callButton.setEnabled(enabled);
    }

    /**
     * Passes the state to the parent's registration indicator; the local call button is handled by
     * setCallEnabled.
     */
    public final void setRootCallEnabled(boolean includesCall) {
        ((RootActivity) getParent()).setRegistrationIndicator(includesCall);
    }

    private void updateRootBalance() {
        ((RootActivity) getParent()).updateBalance();
    }

    /**
     * A rate equal to the "undefined" string clears both fields and skips the calculation.
     */
    public final void updateRateDisplay(String rate) {
        if (rate.equalsIgnoreCase(getString(R.string.undefined))) {
            rateView.setText("");
            durationView.setText("");
            return;
        }
        float duration = 0.0f;
        float min = 0.0f;
        float sec = 0.0f;
        try {
            // remaining talk time is balance divided by the per-minute rate
            duration = Float.parseFloat(SipProvider.balance) / Float.parseFloat(rate);
            Log.i("Rate", "Balance: " + SipProvider.balance + " Rate: " + rate + " Duration: " + duration);
            // Rounded to whole seconds: 3.333 × 60 gives 200, so min 3 and sec 20.
            int totalSec = Math.round(duration * 60.0f);
            min = (float) (totalSec / 60);
            sec = (float) (totalSec % 60);
            Log.i("Rate", "Duration: " + duration + " Min: " + min + " Sec: " + sec);
        } catch (NumberFormatException | NullPointerException e) {
        }
        // Seconds below 10 are zero-padded, so 65 seconds reads "1:05 min" and 200 seconds reads
        // "3:20 min".
        String durationStr = new StringBuilder().append((int) min).append(":").append(sec < 10.0f ? new StringBuilder().append("0").append((int) sec).toString() : Integer.valueOf((int) sec)).append(" min").toString();
        Log.i("Rate", "Duration: " + durationStr);
        // The rate and duration are shown only while a number is entered, and are posted to the
        // main thread through CallInfoUpdater.
        if (numberView.getText().length() != 0) {
            handler.post(new CallInfoUpdater(this, rate, durationStr));
        }
    }

    /**
     * Registered only on the delete button; clears the whole number and returns true so no short
     * click follows.
     */
    public boolean onLongClick(View v) {
        setNumber("");
        return true;
    }
}
