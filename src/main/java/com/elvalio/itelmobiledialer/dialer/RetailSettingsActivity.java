/*
 * Edits the connection settings: switch IP, port, username, caller ID, IVR extension, password and
 * autostart. onCreate fills each summary from the "PBXDialer" preferences and registers the
 * activity as change listener. onPreferenceChange checks the IP and refreshes summaries as values
 * are entered, while IpAddressKeyListener limits what can be typed into the IP field. Nothing is
 * written to "PBXDialer" until onOk checks the IP and port and commits every value together;
 * onCancel writes nothing there.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.Spanned;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elvalio.pbxdialer.R;

import java.util.regex.Pattern;

public class RetailSettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_preferences);
        setContentView(R.layout.options_layout);
        prefs = getApplicationContext().getSharedPreferences("PBXDialer", MODE_PRIVATE);
        EditTextPreference mEditTextSwitchIP = (EditTextPreference) findPreference("switch_ip");
        String IP = prefs.getString("switch_ip", "0.0.0.0");
        EditText editTextIp = mEditTextSwitchIP.getEditText();
        ((EditText) editTextIp).setKeyListener(IpAddressKeyListener.getInstance());
        if ((mEditTextSwitchIP != null)
                && ((mEditTextSwitchIP.getText() == null)
                || (mEditTextSwitchIP.getText().equals("0.0.0.0")) ||
                (mEditTextSwitchIP.getText().equals("")))) {
            mEditTextSwitchIP.setSummary("No IP Specified.");
        } else {
            mEditTextSwitchIP.setSummary(IP);
        }
        mEditTextSwitchIP.setOnPreferenceChangeListener(this);

        String PORT = prefs.getString("switch_port", "0");
        EditTextPreference mEditTextSwitchPort = (EditTextPreference) findPreference("switch_port");
        if ((mEditTextSwitchPort != null)
                && ((mEditTextSwitchPort.getText() == null) || (mEditTextSwitchPort
                .getText().equals("")))) {
            mEditTextSwitchPort.setSummary("No Port Specified.");
        } else {
            mEditTextSwitchPort.setSummary(PORT);
        }
        mEditTextSwitchPort.setOnPreferenceChangeListener(this);

        String USER_NAME = prefs.getString("username", "");
        EditTextPreference mEditTextUserName = (EditTextPreference) findPreference("user_name");
        if ((mEditTextUserName != null)
                && ((mEditTextUserName.getText() == null) || (mEditTextUserName
                .getText().equals("")))) {
            mEditTextUserName.setSummary("No Username Specified.");
        } else {
            mEditTextUserName.setSummary(USER_NAME);
        }
        mEditTextUserName.setOnPreferenceChangeListener(this);

        String CALLER_ID = prefs.getString("phone", "");
        EditTextPreference mEditTextCallerID = (EditTextPreference) findPreference("caller_id");
        if ((mEditTextCallerID != null)
                && ((mEditTextCallerID.getText() == null) || (mEditTextCallerID
                .getText().equals("")))) {
            mEditTextCallerID.setSummary("No Caller ID Specified.");
        } else {
            mEditTextCallerID.setSummary(CALLER_ID);
        }
        mEditTextCallerID.setOnPreferenceChangeListener(this);

        String IVR = prefs.getString("ivr", "");
        EditTextPreference mEditTextIVR = (EditTextPreference) findPreference("ivr_extension");
        if ((mEditTextIVR != null)
                && ((mEditTextIVR.getText() == null) || (mEditTextIVR
                .getText().equals("")))) {
            mEditTextIVR.setSummary("No IVR Extension Specified.");
        } else {
            mEditTextIVR.setSummary(IVR);
        }
        mEditTextIVR.setOnPreferenceChangeListener(this);

        CheckBoxPreference mCheckBoxAutoStart = (CheckBoxPreference) findPreference("auto_start_state");
        mCheckBoxAutoStart.setOnPreferenceChangeListener(this);

        // The screen gets the listener too, so onPreferenceChange also has to cope with keys it
        // does not know; these fall through to return true.
        getPreferenceScreen().setOnPreferenceChangeListener(this);
    }

    /**
     * Returning false rejects the new value, so the preference keeps its old one; true lets it be
     * stored. Only switch_ip is validated. The other text keys only refresh their summary, and
     * auto_start_state and unknown keys are accepted unchanged.
     */
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference.getKey().equals("switch_ip")) {
            if (newValue.toString().equals("")
                    || newValue.toString().equals("0.0.0.0")) {
                preference.setSummary("No IP Specified.");
            } else {
                String[] dd_str = newValue.toString().split("\\.");
                if (dd_str.length != 4) {
                    Toast toast = Toast.makeText(this,
                            R.string.invalid_ip_address, Toast.LENGTH_LONG);
                    toast.show();
                    return false;
                }
                for (int i = 0; i < dd_str.length; i++) {
                    boolean result = false;
                    try {
                        if ((Integer.valueOf(dd_str[i]) > 255)
                                || (Integer.valueOf(dd_str[i]) < 0)) {
                            result = true;
                        }
                    } catch (Exception e) {
                        // a part that is not a number is rejected too
                        result = true;
                    }
                    if (result) {
                        Toast toast = Toast.makeText(this,
                                R.string.invaid_ip_address, Toast.LENGTH_LONG);
                        toast.show();
                        return false;
                    }
                }
                // The summary changes only once all four parts pass.
                preference.setSummary(newValue.toString());
            }
        } else {
            if (preference.getKey().equals("switch_port")) {
                if (newValue.toString().equals("")) {
                    preference.setSummary("No Port Specified.");
                } else {
                    preference.setSummary(newValue.toString());
                }
            } else {
                if (preference.getKey().equals("user_name")) {
                    if (newValue.toString().equals("")) {
                        preference.setSummary("No Username Specified.");
                    } else {
                        preference.setSummary(newValue.toString());
                    }
                } else {
                    if (preference.getKey().equals("caller_id")) {
                        if (newValue.toString().equals("")) {
                            preference.setSummary("No Caller ID Specified.");
                        } else {
                            preference.setSummary(newValue.toString());
                        }
                    } else {
                        if (preference.getKey().equals("ivr_extension")) {
                            if (newValue.toString().equals("")) {
                                preference.setSummary("No IVR Extension Specified.");
                            } else {
                                preference.setSummary(newValue.toString());
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Key listener for the IP field. One instance is created on the first getInstance call and
     * reused after that.
     */
    static final class IpAddressKeyListener extends NumberKeyListener {

        private static final char[] DIGITS_AND_DOT = {'0','1','2','3','4','5','6','7','8','9','.'};
        private static IpAddressKeyListener instance;
        private char[] acceptedChars = DIGITS_AND_DOT;

        protected final char[] getAcceptedChars() {
            return acceptedChars;
        }

        private IpAddressKeyListener() {
        }

        public static IpAddressKeyListener getInstance()
        {
            if (instance != null) return instance;
            instance = new IpAddressKeyListener();
            return instance;
        }

        public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {
            // The superclass drops characters that are not digits or dots. A non-null result means
            // something was removed, so the checks below use that filtered text in place of the
            // raw source.
            CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
            if(filtered != null)
            {
                source = filtered;
                start = 0;
                end = filtered.length();
            }

            int destLength = dest.length();
            int dotAfter = -1;
            int dotBefore = -1;
            if(dstart > 0)
            {
                dotBefore = -1;
                if(dest.charAt(dstart - 1) == '.')
                    dotBefore = dstart - 1;
            }
            if(dend < destLength && dest.charAt(dend) == '.')
                dotAfter = dend;
            if((dotAfter != -1 ? dotAfter : dotBefore) == -1)
            {
                for(int idx = 0; idx < dstart; idx++)
                    dest.charAt(idx);

                for(int idx = dend; idx < destLength; idx++)
                    dest.charAt(idx);

            }
            for(int idx = end - 1; idx >= start; idx--)
                source.charAt(idx);

            // reject the edit if any dotted part of the resulting text is above 255
            String s = dest.toString();
            String parts[] = (s.substring(0, dstart) + source.subSequence(start, end) + s.substring(dend)).split("\\.");
            for(int idx = 0; idx < parts.length; idx++)
                try
                {
                    // Empty parts are allowed, so partial input such as "192." or "192..1" can
                    // still be typed.
                    if((parts[idx].length() == 0) || (Integer.valueOf(parts[idx]).intValue() <= 255) && (Integer.valueOf(parts[idx]).intValue() >= 0))
                    {
                        continue;
                    } else
                    {
                        return "";
                    }
                }
                catch(Exception exception)
                {
                    // A part that does not parse as an int, for instance one too long for an int,
                    // replaces the typed text with "0".
                    return "0";
                }
            // By the InputFilter contract, null keeps the typed text as it is, and non-null
            // replaces it with the stripped version.
            return (CharSequence) (filtered);
        }

        public final int getInputType()
        {
            return 8194;
        }
    }

    /**
     * Reads the values the preference screen holds, checks the IP and port, then copies everything
     * into the "PBXDialer" file under different keys.
     */
    public  void onOk(View view) {
        String IPAddress =((EditTextPreference) findPreference("switch_ip")).getText();
        String Port =((EditTextPreference) findPreference("switch_port")).getText();
        String Username =((EditTextPreference) findPreference("user_name")).getText();
        String Password =((EditTextPreference) findPreference("password")).getText();
        String CalledID =((EditTextPreference) findPreference("caller_id")).getText();
        String IVR =((EditTextPreference) findPreference("ivr_extension")).getText();
        boolean AutoStart =((CheckBoxPreference) findPreference("auto_start_state")).isChecked();

        Pattern ipPattern = Pattern
                .compile("^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
                        + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
                        + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
                        + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");
        // Null is tested first because getText returns null for a preference that was never set.
        if (IPAddress == null || !ipPattern.matcher(IPAddress).matches()) {
            Toast.makeText(this, R.string.enter_valid_ip, Toast.LENGTH_LONG)
                    .show();
            return;
        }
        // Only a missing value or the exact string "0" is rejected here.
        if (Port == null || Port.equalsIgnoreCase("0")) {
            Toast.makeText(this, R.string.enter_valid_port, Toast.LENGTH_LONG)
                    .show();
            return;
        }
        // Key mapping: user_name becomes username, caller_id becomes phone, ivr_extension becomes
        // ivr and auto_start_state becomes autostart. A null string removes its key. commit writes
        // synchronously before finish, so the caller reads the saved values when it gets
        // RESULT_OK.
        prefs.edit()
                .putString("switch_ip", IPAddress)
                .putString("switch_port", Port)
                .putString("ivr", IVR)
                .putString("username", Username)
                .putString("password", Password)
                .putString("phone", CalledID)
                .putBoolean("autostart", AutoStart).commit();
        setResult(RESULT_OK);
        finish();
    }

    public  void onCancel(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }
}
