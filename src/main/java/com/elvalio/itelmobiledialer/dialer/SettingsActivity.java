/*
 * Settings screen made of switches, spinners and rows; each control hands its events to a separate
 * listener class built with this activity. onCreate binds the views, attaches the listeners, hides
 * some rows, and only then loads each switch's state from the "PBXDialer" preferences.
 * syncLocationSwitch keeps location sharing consistent with GPS, and it runs at creation, on every
 * resume and after request 1001 returns. connectToAPIClient builds and connects a Drive client
 * whose callbacks go to separate listener classes.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.defaultsmsappchange.SmsAppHelper;
import com.elvalio.itelmobiledialer.pushhelper.OemSettingsHelper;
import com.elvalio.itelmobiledialer.taskmanagement.TaskListActivity;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.pbxdialer.R;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private float density;
    SharedPreferences prefs;
    /**
     * Log tag used only by connectToAPIClient.
     */
    String logTag = "callRecordUpload";

    private Spinner languageSpinner;
    private Switch autorunSwitch;
    private Switch recordAllCallsSwitch;
    private Switch incomingMessagesSwitch;
    private Switch voiceMessageSwitch;
    private Switch burningMessagesSwitch;
    private Switch wifiOnlySwitch;
    private TextView blockedCountView;
    private RelativeLayout blockedContactsLayout;
    RelativeLayout paymentLayout;
    RelativeLayout chatBackupLayout;
    RelativeLayout hiddenChatsLayout;
    Switch locationSwitch;
    SmsAppHelper smsAppChanger;
    GoogleApiClient apiClient;
    private DataHelper sessionManager;
    ScrollView scrollView;
    RelativeLayout taskLayout;
    Spinner callProgressingSpinner;
    Switch emailAllCallsSwitch;
    private static int STATE_ONE = 1;
    private static int STATE_TWO = 2;

    private int savedState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        sessionManager = DataHelper.getInstance(this);

        prefs = getSharedPreferences("PBXDialer", MODE_PRIVATE);
        density = getResources().getDisplayMetrics().densityDpi / 160;
        ImageButton backButton = (ImageButton) findViewById(R.id.button_back);
        backButton.setOnClickListener(this);
        smsAppChanger = new SmsAppHelper();
        scrollView = (ScrollView) findViewById(R.id.sv_settings);
        blockedCountView = (TextView) findViewById(R.id.tv_blocked_count);
        blockedContactsLayout = (RelativeLayout) findViewById(R.id.rl_blocked_contacts);
        // The listener is attached, but the row and its divider are hidden just after.
        blockedContactsLayout.setOnClickListener(new SettingsOpenBlockedContactsListener(this));
        blockedContactsLayout.setVisibility(View.GONE);
        findViewById(R.id.dash_line_blocked_contact).setVisibility(View.GONE);
        paymentLayout = (RelativeLayout) findViewById(R.id.rl_payment);
        paymentLayout.setOnClickListener(new SettingsPaymentClickListener(this));
        chatBackupLayout = (RelativeLayout) findViewById(R.id.rl_chat_history_backup);
        chatBackupLayout.setOnClickListener(new SettingsChatBackupClickListener(this));
        taskLayout = (RelativeLayout) findViewById(R.id.rl_task);
        taskLayout.setOnClickListener(this);
        hiddenChatsLayout = (RelativeLayout) findViewById(R.id.rl_hidden_chats);
        hiddenChatsLayout.setOnClickListener(new SettingsHiddenChatClickListener(this));

        // Hidden chats are always shown and the task row is always hidden, so the rl_task branch
        // in onClick runs only if that row is made visible somewhere else.
        hiddenChatsLayout.setVisibility(View.VISIBLE);
        taskLayout.setVisibility(View.GONE);

        callProgressingSpinner = (Spinner) findViewById(R.id.spinner_call_progressing_type);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.callProgressingType, R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        callProgressingSpinner.setAdapter(adapter);

        autorunSwitch = (Switch) findViewById(R.id.toggle_button_autorun);
        recordAllCallsSwitch = (Switch) findViewById(R.id.toggle_button_recording_all_calls);
        emailAllCallsSwitch = (Switch) findViewById(R.id.toggle_button_automatic_call_to_email_for_all_calls);
        incomingMessagesSwitch = (Switch) findViewById(R.id.toggle_button_visualization_of_incoming_messages);
        voiceMessageSwitch = (Switch) findViewById(R.id.toggle_button_visualization_of_voice_message);
        burningMessagesSwitch = (Switch) findViewById(R.id.toggle_button_visualization_of_burning_messages);
        wifiOnlySwitch = (Switch) findViewById(R.id.toggle_button_calls_and_data_only_in_wifi_networks);
        locationSwitch = (Switch) findViewById(R.id.toggle_button_location_sharing);
        // The listeners are attached before the setChecked calls below. CompoundButton calls its
        // listener whenever setChecked changes the state, so loading a stored value that differs
        // from the layout default also runs the matching listener.
        locationSwitch.setOnCheckedChangeListener(new SettingsLocationCheckListener(this));
        autorunSwitch.setOnCheckedChangeListener(new SettingsAutostartListener(this));
        recordAllCallsSwitch.setOnCheckedChangeListener(new SettingsRecordingListener(this));
        emailAllCallsSwitch.setOnCheckedChangeListener(new SettingsEmailCallsListener(this));
        incomingMessagesSwitch.setOnCheckedChangeListener(new SettingsIncomingMessagesListener(this));
        voiceMessageSwitch.setOnCheckedChangeListener(new SettingsVoiceMessagesListener(this));
        burningMessagesSwitch.setOnCheckedChangeListener(new SettingsBurningMessagesListener(this));
        wifiOnlySwitch.setOnCheckedChangeListener(new SettingsWifiOnlyListener(this));

        // Hide the push settings entry on devices without a vendor settings screen
        LinearLayout pushLinearLayout = (LinearLayout) findViewById(R.id.ll_push);
        String deviceName = Build.MODEL;
        Log.e("push: ", "device name: " + deviceName);

        // The push row shows only when OemSettingsHelper reports a vendor settings screen; the
        // popup row below needs an exact match of Build.MODEL in bubbleDeviceModels.
        if (!OemSettingsHelper.hasVendorSettingsScreen(this)) {
            pushLinearLayout.setVisibility(View.GONE);
        }

        pushLinearLayout.setOnClickListener(new SettingsPushHelperClickListener(this));

        LinearLayout popupWindowLinearLayout = (LinearLayout) findViewById(R.id.ll_popupwindow_settings);
        deviceName = Build.MODEL;
        Log.e("push: ", "device name: " + deviceName);

        if (!OemSettingsHelper.bubbleDeviceModels.contains(deviceName)) {
            popupWindowLinearLayout.setVisibility(View.GONE);
        }

        popupWindowLinearLayout.setOnClickListener(new SettingsPushHelperAltClickListener(this));

        // autostart is read as an int that holds a radio-button id. The switch is on only when it
        // equals auto_start_yes; the default auto_start_no leaves it off.
        int radioId = prefs.getInt("autostart", R.id.auto_start_no);

        autorunSwitch.setChecked(radioId == R.id.auto_start_yes);

        boolean isCheckedAllRecording = prefs.getBoolean("recording_of_all_calls", false);
        recordAllCallsSwitch.setChecked(isCheckedAllRecording);

        boolean isCheckedAllEmail = prefs.getBoolean("automatic_call_to_email_for_all_calls", false);
        emailAllCallsSwitch.setChecked(isCheckedAllEmail);

        // Forces the flag to false and hides its row before reading it back, so the
        // incoming-messages switch always starts unchecked; apply updates the in-memory value at
        // once, so the read below sees false.
        prefs.edit().putBoolean("visualization_of_incoming_messages", false).apply();
        findViewById(R.id.visualization_of_incoming_message).setVisibility(View.GONE);
        boolean isCheckedIncoming = prefs.getBoolean("visualization_of_incoming_messages", false);
        incomingMessagesSwitch.setChecked(isCheckedIncoming);

        // Unlike the other keys this one is upper case, and both it and the burning-messages flag
        // default to true when unset.
        boolean isCheckedVoice = prefs.getBoolean("VISUALIZATION_OF_VOICE_MESSAGES", true);
        voiceMessageSwitch.setChecked(isCheckedVoice);

        boolean isCheckedBurning = prefs.getBoolean("visualization_of_burning_messages", true);
        burningMessagesSwitch.setChecked(isCheckedBurning);

        boolean isCheckedWifi = prefs.getBoolean("calls_and_data_only_in_wifi_networks", false);
        wifiOnlySwitch.setChecked(isCheckedWifi);

        syncLocationSwitch();

        languageSpinner = (Spinner) findViewById(R.id.language_spinner);
        ArrayAdapter<String> langAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.languageName));
        langAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        languageSpinner.setAdapter(langAdapter);
        // The saved spinner position defaults to 0, the first language; the listener is attached
        // only after the selection has been set.
        languageSpinner.setSelection(prefs.getInt("LANGUAGE_ISO_POSITION", 0));
        languageSpinner.setOnItemSelectedListener(new SettingsLanguageSelectedListener(this));

    }

    /**
     * Only the GPS provider is checked; network location does not count.
     */
    public final boolean isGpsEnabled() {
        LocationManager mgr = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        return mgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Cases: stored false leaves the switch off; stored true with GPS on turns it on; stored true
     * with GPS off clears the stored flag and turns it off, so the user has to enable it again. An
     * unset flag counts as true.
     */
    private void syncLocationSwitch() {
        boolean enabledState = prefs.getBoolean("share_location", true);

        if (!enabledState) {
            locationSwitch.setChecked(enabledState);
        } else if (isGpsEnabled()) {
            locationSwitch.setChecked(enabledState);
        } else {
            prefs.edit().putBoolean("share_location", false).apply();
            locationSwitch.setChecked(false);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 1001 the result code is ignored and the current GPS state alone decides the
        // flag and the switch.
        if(requestCode == 1001) {
            if(isGpsEnabled()) {
                prefs.edit().putBoolean("share_location", true).apply();
                locationSwitch.setChecked(true);
            } else {
                prefs.edit().putBoolean("share_location", false).apply();
                locationSwitch.setChecked(false);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        sessionManager.getBlockCount();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if(savedState == STATE_ONE || savedState == STATE_TWO) {
                savedState = 0;
            }
        }
        // Running this again on resume catches GPS being switched off outside the app while the
        // screen was in the background.
        syncLocationSwitch();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_back:
                super.onBackPressed();
                break;
            case R.id.rl_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.rl_task:
                startActivity(new Intent(this, TaskListActivity.class));
                break;
        }
    }

    void connectToAPIClient() {
        Log.d(logTag, "connectToAPIClient: called");
        // Requests the Drive app-folder and file scopes. connect returns at once and the outcome
        // arrives in the two listener classes. Each call replaces apiClient with a new client.
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_APPFOLDER).addScope(Drive.SCOPE_FILE).addConnectionCallbacks(new SettingsGmsConnectionCallbacks(this))
                .addOnConnectionFailedListener(new SettingsGmsConnectionFailedListener(this)).build();
        apiClient.connect();
    }
}
