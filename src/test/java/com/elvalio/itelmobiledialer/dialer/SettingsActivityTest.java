package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.widget.Spinner;
import android.widget.Switch;
import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.pbxdialer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;

/** Each setting stores what the app reads, takes effect at once where the code says so, and survives a restart. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsTakeEffectAndSurviveARestart() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SharedPreferences prefs = app.getSharedPreferences("PBXDialer", 0);
        Switch recording = settings.findViewById(R.id.toggle_button_recording_all_calls);
        assertFalse(recording.isChecked());

        recording.setChecked(true);
        assertTrue(SipProvider.capturing);
        ((Switch) settings.findViewById(R.id.toggle_button_autorun)).setChecked(true);
        ((Switch) settings.findViewById(R.id.toggle_button_calls_and_data_only_in_wifi_networks)).setChecked(true);
        ((Switch) settings.findViewById(R.id.toggle_button_visualization_of_voice_message)).setChecked(false);
        ((Spinner) settings.findViewById(R.id.language_spinner)).setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals(settings.getString(R.string.restart_required_to_change_language),
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        assertEquals(R.id.auto_start_yes, prefs.getInt("autostart", 0));
        assertEquals(1, prefs.getInt("LANGUAGE_ISO_POSITION", 0));
        SettingsActivity restarted = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((Switch) restarted.findViewById(R.id.toggle_button_recording_all_calls)).isChecked());
        assertTrue(((Switch) restarted.findViewById(R.id.toggle_button_autorun)).isChecked());
        assertTrue(((Switch) restarted.findViewById(R.id.toggle_button_calls_and_data_only_in_wifi_networks)).isChecked());
        assertFalse(((Switch) restarted.findViewById(R.id.toggle_button_visualization_of_voice_message)).isChecked());
        assertEquals(1, ((Spinner) restarted.findViewById(R.id.language_spinner)).getSelectedItemPosition());
    }
}
