/*
 * Settings screen for hidden chats that reads the stored hidden-chat PIN from private preferences
 * once and gates two actions on it. Clicks on the change and reset items open the matching
 * DialogHelper dialog only when a four-character PIN is stored; otherwise a short toast says none
 * is set.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.DialogHelper;
import com.elvalio.pbxdialer.R;

public class HiddenChatSettingsActivity extends BaseActivity implements View.OnClickListener{

	private String pinCode;
	private DialogHelper pinManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hiddenchat_settings);

		pinManager = new DialogHelper(this);


		SharedPreferences sp = getSharedPreferences("PBXDialer", MODE_PRIVATE);
		// A missing key yields an empty string, which counts as no PIN. The value is read only
		// here, so a PIN changed later is not seen until the activity is created again.
		pinCode = sp.getString("pin_code_for_hide_chat", "");

		findViewById(R.id.button_back).setOnClickListener(new HiddenChatBackListener(this));
	}



	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {

    switch (v.getId()) {
      case R.id.tv_change_hidden_chat_pin:
    	// Any length other than exactly 4, including the empty default, is treated as not set.
    	if (pinCode.isEmpty() || pinCode.length()!=4) {
			Toast.makeText(this, this.getString(R.string.hide_pin_not_set_yet),Toast.LENGTH_SHORT).show();
			return;
    	}
        pinManager.showChangePinDialog();
        break;

      case R.id.tv_reset_hidden_chat_pin:
    	if (pinCode.isEmpty() || pinCode.length()!=4) {
			Toast.makeText(this, this.getString(R.string.hide_pin_not_set_yet),Toast.LENGTH_SHORT).show();
			return;
    	}
        pinManager.showResetPinDialog();
        break;
    }
  }

}
