/*
 * Settings screen that loads a serialized StunInfo from app storage to decide which option groups
 * to show, fills its fields and radio groups from the "PBXDialer" shared preferences, and writes
 * changes back there. onCreate builds the view once, and onResume reloads the text fields from
 * preferences. Each radio click is saved at once, while onOk validates the text fields before
 * saving them, broadcasts a request to start registration and then closes or stays open. The
 * static opCodeChanged flag and ITelMobileDialerGUI.firstLaunch are shared with other classes, and
 * finishIfRootActivity closes the screen only when it has no parent activity.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.StunInfo;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.pbxdialer.R;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class Options extends BaseActivity {
    private SharedPreferences prefs;

    private EditText password;
    private EditText phone;
    private EditText pin;
    private EditText callThroughPass;
    private EditText username;
    private EditText operatorCode;

    private Spinner accessNumberSpinner;
    private Spinner languageSpinner;
    private LinearLayout passwordOptions;
    private TextView changePassText;
    private LinearLayout callThroughOptionalOptions;
    private LinearLayout callThroughOptions;
    private LinearLayout voipOptions;

    /**
     * Set to true by onOk only when the entered operator code differs from the saved one; this
     * class never sets it back to false.
     */
    public static boolean opCodeChanged = false;

    /**
     * Set in onCreate and never null afterwards; its flags (VOIP, CALLTHROUGH, AUTO_PROVISION, IM)
     * and lists decide which views are shown and what onOk validates and saves.
     */
    private StunInfo stunInfo;

    /**
     * Linear search that returns the first position whose string equals value, or 0 when none
     * matches, so an unknown or stale saved value selects the first spinner entry. Example: for
     * the list [a, b] and value "c" it returns 0. equals is called on each element, so the list
     * must hold no nulls.
     */
    private static int indexOfValue(ArrayList<String> list, String value) {
        int i;
        for (i = 0; i < list.size(); i++) {
            if (list.get(i).equals(value)) return i;
        }
        return 0;
    }

@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        prefs = getApplicationContext().getSharedPreferences("PBXDialer", Context.MODE_PRIVATE);
    
        stunInfo = null;
        // Reads the object with Java serialization. A missing file, a class mismatch or a bad cast
        // all land in the catch and leave stunInfo null, so the defaults below are used.
        try (FileInputStream fis = openFileInput("STUN_INFO.txt");
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            stunInfo = (StunInfo) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
    
        if (stunInfo == null) {
            stunInfo = new StunInfo();
        }
        // VOIP is forced on after loading, whatever the stored object held.
        stunInfo.VOIP = true;
    
        voipOptions = (LinearLayout) findViewById(R.id.voip_options);
        callThroughOptions = (LinearLayout) findViewById(R.id.callthrough_options);
        callThroughOptionalOptions = (LinearLayout) findViewById(R.id.callthrough_optional_options);
    
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        phone = (EditText) findViewById(R.id.phone);
        operatorCode = (EditText) findViewById(R.id.operator_code);
    
        accessNumberSpinner = (Spinner) findViewById(R.id.access_number);
        languageSpinner = (Spinner) findViewById(R.id.language);
    
        pin = (EditText) findViewById(com.karumi.dexter.R.id.pin);
        callThroughPass = (EditText) findViewById(R.id.callThrough_pass);
      
        username.setText(prefs.getString("username", ""));
        password.setText(prefs.getString("password", ""));
        phone.setText(prefs.getString("phone", ""));
        operatorCode.setText(prefs.getString("op_code", ""));
        // The operator code row is shown only when the opcode string resource is empty; the dialer
        // type check below can still hide it.
        if (getString(R.string.opcode).length() == 0)
            findViewById(R.id.operator_code_bar).setVisibility(View.VISIBLE);
        else findViewById(R.id.operator_code_bar).setVisibility(View.GONE);
    
        passwordOptions = (LinearLayout) findViewById(R.id.password_options);
        changePassText = (TextView) findViewById(R.id.change_pass_text);
    
        // For these two dialer types the row is hidden regardless of the resource.
        if (DialerService.dialerType == DialerService.DialerType.EXPRESS_PLATINUM
                || DialerService.dialerType == DialerService.DialerType.PLUS_PLATINUM) {
            findViewById(R.id.operator_code_bar).setVisibility(View.GONE);
        }
    
        if (!stunInfo.AUTO_PROVISION) {
            passwordOptions.setVisibility(View.GONE);
        }
    
        if (!stunInfo.VOIP) {
            callThroughOptionalOptions.setVisibility(View.GONE);
            voipOptions.setVisibility(View.GONE);
        }
        if (!stunInfo.CALLTHROUGH) {
            callThroughOptions.setVisibility(View.GONE);
            callThroughOptionalOptions.setVisibility(View.GONE);
        } else {
            boolean separator = false;
            // The spinner shows the country list, but the saved value is looked up in
            // accessNumbers, so the two lists are treated as parallel by position. onOk maps the
            // selected position back into accessNumbers the same way. With one entry or none, the
            // whole row is hidden and the spinner gets no adapter.
            if (stunInfo.country.size() > 1) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                        stunInfo.country);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                accessNumberSpinner.setAdapter(adapter);
                int i = indexOfValue(stunInfo.accessNumbers,
                        prefs.getString("access", stunInfo.defaultAccessNumber.toString()));
                accessNumberSpinner.setSelection(i);
                separator = true;
            } else findViewById(R.id.accessnobar).setVisibility(View.GONE);
    
            if (stunInfo.language.size() > 1) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                        stunInfo.language);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                languageSpinner.setAdapter(adapter);
                int i = indexOfValue(stunInfo.languageId,
                        prefs.getString("language", stunInfo.defaultLanguage.toString()));
                languageSpinner.setSelection(i);
                separator = true;
            } else findViewById(R.id.languagebar).setVisibility(View.GONE);
    
            // Any nonzero type shows the PIN row, and only type 2 also shows the call-through
            // password row. The separator stays visible only if at least one call-through row is
            // shown.
            if (stunInfo.DID_AUTHENTICATION_TYPE != 0) {
                pin.setText(prefs.getString("PIN", ""));
                separator = true;
            } else findViewById(R.id.pinbar).setVisibility(View.GONE);
    
            if (stunInfo.DID_AUTHENTICATION_TYPE == 2) {
                callThroughPass.setText(prefs.getString("pass", ""));
                separator = true;
            } else findViewById(R.id.passbar).setVisibility(View.GONE);
    
            if (!separator) findViewById(R.id.callthroughseparator).setVisibility(View.GONE);
    
            ((RadioGroup) findViewById(R.id.always_ask)).check(prefs.getInt("alwaysask", R.id.always_ask_no));
            ((RadioGroup) findViewById(R.id.wifi_on)).check(prefs.getInt("wifion", R.id.wifi_on_voip));
            ((RadioGroup) findViewById(R.id.g_on)).check(prefs.getInt("gon", R.id.g_on_voip));
            
            // Radio choices are stored as the checked view's id, so the stored int is compared
            // with R.id constants. When always-ask is yes, the Wi-Fi and mobile-data rows are
            // hidden; onRadioButtonClicked toggles the same rows when the choice changes.
            if (prefs.getInt("alwaysask", R.id.always_ask_no) == R.id.always_ask_yes) {
                ViewGroup l = (ViewGroup) findViewById(R.id.wifionbar);
                l.setVisibility(View.GONE);
                l = (ViewGroup) findViewById(R.id.gonbar);
                l.setVisibility(View.GONE);
            } else {
                ViewGroup l = (ViewGroup) findViewById(R.id.wifionbar);
                l.setVisibility(View.VISIBLE);
                l = (ViewGroup) findViewById(R.id.gonbar);
                l.setVisibility(View.VISIBLE);
            }
        }
        ((RadioGroup) findViewById(R.id.integrate_native)).check(prefs.getInt("integratewithdialer", R.id.integrate_native_no));
        ((RadioGroup) findViewById(R.id.autostart)).check(prefs.getInt("autostart", R.id.auto_start_no));
    }
    
    @Override
    protected void onResume() {
        // Each resume overwrites the text fields and the language selection with the saved values,
        // so edits left unsaved when the screen paused are discarded. The access number spinner is
        // not reset here.
        username.requestFocus();
        super.onResume();
        ActivityTracker.activityResumed();
        username.setText(prefs.getString("username", ""));
        password.setText(prefs.getString("password", ""));
        phone.setText(prefs.getString("phone", ""));
        operatorCode.setText(prefs.getString("op_code", ""));
        pin.setText(prefs.getString("PIN", ""));
        callThroughPass.setText(prefs.getString("pass", ""));
        languageSpinner.setSelection(indexOfValue(stunInfo.languageId,
                prefs.getString("language", stunInfo.defaultLanguage.toString())));
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // The keyboard is hidden through the username field's window token, which belongs to this
        // activity's window.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(username.getWindowToken(), 0);
        ActivityTracker.activityPaused();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    public void onOk(View v) {
        String _username = username.getText().toString();
        String _password = password.getText().toString();
        // Access number and language stay empty unless call-through is on. With exactly one entry
        // that entry is used directly, not the spinner position.
        String _access = "";
        String _operatorCode = operatorCode.getText().toString();
        String _phone = phone.getText().toString();
        String _language = "";
        if (stunInfo.CALLTHROUGH) {
            if (stunInfo.accessNumbers.size() == 0) _access = "";
            else if (stunInfo.accessNumbers.size() == 1) _access = stunInfo.accessNumbers.get(0);
            else
                _access = stunInfo.accessNumbers.get(accessNumberSpinner.getSelectedItemPosition());
            if (stunInfo.languageId.size() == 0) _language = "";
            else if (stunInfo.languageId.size() == 1) _language = stunInfo.languageId.get(0);
            else
                _language = stunInfo.languageId.get(languageSpinner.getSelectedItemPosition());
        }
        String _pin = pin.getText().toString();
        String _callThroughPass = callThroughPass.getText().toString();
    
        // Validation runs before anything is written. A blank username or password, then a blank
        // operator code, then missing call-through credentials each show a toast and return
        // without saving.
        if (_username.length() == 0 || _password.length() == 0) {
            Toast.makeText(this, R.string.blank_user_pass_alert, Toast.LENGTH_SHORT).show();
            return;
        }
        if (_operatorCode.length() == 0) {
            Toast.makeText(this, R.string.blank_operator_code_alert, Toast.LENGTH_SHORT).show();
            return;
        }
    
        if (stunInfo.CALLTHROUGH) {
            // Type 1 needs a PIN, and type 2 needs both PIN and password; any other type passes
            // without either.
            if (stunInfo.DID_AUTHENTICATION_TYPE == 1 && _pin.length() == 0) {
                Toast.makeText(this, R.string.blank_pin_alert, Toast.LENGTH_SHORT).show();
                return;
            } else if (stunInfo.DID_AUTHENTICATION_TYPE == 2
                    && (_pin.length() == 0 || _callThroughPass.length() == 0)) {
                Toast.makeText(this, R.string.blank_pin_pass_alert, Toast.LENGTH_SHORT).show();
                return;
            }
        }
    
        // A blank phone is saved as the username, so after a successful save the stored phone is
        // empty only if the username is.
        if(_phone.length() == 0) _phone = _username;
        prefs.edit().putString("username", _username).putString("password", _password).
        		putString("phone", _phone).commit();
    
        // commit writes synchronously, so these values are stored before the registration
        // broadcast below is sent.
        if (stunInfo.CALLTHROUGH) {
        	prefs.edit().putString("access", _access).putString("PIN", _pin).
            	putString("pass", _callThroughPass).putString("language", _language).commit();
        }
    
        // The operator code is written only when it changed, and that change is what sets
        // opCodeChanged.
        if (!prefs.getString("op_code", "").equals(_operatorCode)) {
            prefs.edit().putString("op_code", _operatorCode).commit();
            opCodeChanged = true;
        } 
        sendRegistrationBroadcast();
        setResult(RESULT_OK);
        // With IM on, or on a first launch without auto-provisioning, the activity always
        // finishes; otherwise it finishes only when it has no parent activity.
        if (stunInfo.IM || (ITelMobileDialerGUI.firstLaunch && !stunInfo.AUTO_PROVISION)) {
            finish();
        } else finishIfRootActivity();
        // After any successful save the first-launch flag is cleared and persisted, so later back
        // presses and cancels take the non-first-launch path.
        ITelMobileDialerGUI.firstLaunch = false;
        prefs.edit().putBoolean("first_launch", ITelMobileDialerGUI.firstLaunch).commit();
    
    }
    
    public void onCancel(View v) {
        // Uses the same closing rule as onOk; RESULT_CANCELED is set only on the branch that
        // always finishes.
        if (stunInfo.IM || (ITelMobileDialerGUI.firstLaunch && !stunInfo.AUTO_PROVISION)) {
            setResult(RESULT_CANCELED);
            finish();
        } else finishIfRootActivity();
    }
    
    /**
     * Each option is saved as soon as its button is checked, separately from onOk, so cancelling
     * does not undo radio choices. The checked test skips calls for a button that is not checked.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
    
        switch (view.getId()) {
            case R.id.always_ask_no:
                if (checked) {
                    prefs.edit().putInt("alwaysask", R.id.always_ask_no).commit();
                    ViewGroup l = (ViewGroup) findViewById(R.id.wifionbar);
                    l.setVisibility(View.VISIBLE);
                    l = (ViewGroup) findViewById(R.id.gonbar);
                    l.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.always_ask_yes:
                if (checked) {
                    prefs.edit().putInt("alwaysask", R.id.always_ask_yes).commit();
                    ViewGroup l = (ViewGroup) findViewById(R.id.wifionbar);
                    l.setVisibility(View.GONE);
                    l = (ViewGroup) findViewById(R.id.gonbar);
                    l.setVisibility(View.GONE);
                }
                break;
            
            case R.id.wifi_on_voip:
                if (checked) {
                    prefs.edit().putInt("wifion", R.id.wifi_on_voip).commit();
                }
                break;
            
            case R.id.wifi_on_call_through:
                if (checked) {
                    prefs.edit().putInt("wifion", R.id.wifi_on_call_through).commit();
                }
                break;
            
            
            case R.id.g_on_voip:
                if (checked) {
                    prefs.edit().putInt("gon", R.id.g_on_voip).commit();
                }
                break;
            
            case R.id.g_on_call_through:
                if (checked) {
                    prefs.edit().putInt("gon", R.id.g_on_call_through).commit();
                }
                break;
            
            
            case R.id.auto_start_no:
                if (checked) {
                    prefs.edit().putInt("autostart", R.id.auto_start_no).commit();
                }
                break;
            
            case R.id.auto_start_yes:
                if (checked) {
                    prefs.edit().putInt("autostart", R.id.auto_start_yes).commit();
                }
                break;
            
            case R.id.integrate_native_no:
                if (checked) {
                    prefs.edit().putInt("integratewithdialer", R.id.integrate_native_no).commit();
                }
                break;
            case R.id.integrate_native_yes:
                if (checked) {
                    prefs.edit().putInt("integratewithdialer", R.id.integrate_native_yes).commit();
                }
                break;
        }
    }
    
    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this app process get it;
     * the extra carries the start_registration key.
     */
    private synchronized void sendRegistrationBroadcast() {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("start_registration", "");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    
    @Override
    public void onBackPressed() {
        // Unlike onCancel, any first launch lets the normal back handling finish the activity,
        // even with auto-provisioning on.
        if (stunInfo.IM || ITelMobileDialerGUI.firstLaunch) {
            super.onBackPressed();
        } else finishIfRootActivity();
    }
    
    private void finishIfRootActivity() {
        // getParent returns the hosting activity when this one is embedded, else null. Only a
        // standalone instance finishes, while an embedded one stays on screen.
        RootActivity rootActivity = (RootActivity) getParent();
        if (rootActivity == null) {
            super.finish();
        }
    }
}
