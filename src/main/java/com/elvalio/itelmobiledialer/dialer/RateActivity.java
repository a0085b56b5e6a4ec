/*
 * Lets the user look up call rates. Edits to the input field go to a RateTextWatcher, and text
 * reaches the output field through setOutputText, which posts to the main-thread Handler. Picking
 * a contact fills the same input field, either directly or through a selection dialog built from
 * the contact's numbers. A local broadcast receiver is registered in onCreate and unregistered in
 * onDestroy, so it lives exactly as long as the activity.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.ContactWrapper;
import com.elvalio.pbxdialer.R;

import java.util.LinkedList;
import java.util.List;

public class RateActivity extends BaseActivity {
    private Handler handler;
    private SharedPreferences prefs;

    EditText inputView;
    TextView outputView;

    /**
     * Holds the list from queryNumbers: element 0 is treated as a title and the rest as numbers.
     * It starts empty, so onCreateDialog returns null until a contact has been picked.
     */
    List<String> numbers = new LinkedList<String>();

    BroadcastReceiver rateReceiver = new RateBroadcastReceiver(this);

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("PBXDialer", MODE_PRIVATE);
        setContentView(R.layout.rate);
        inputView =  (EditText) findViewById(R.id.input);
        outputView =  (TextView) findViewById(R.id.output);
        // Must be created before the two calls below, because both post through it; made in
        // onCreate, it runs its posts on the main thread.
        handler = new Handler();
        setOutputText(ITelMobileDialerGUI.balanceText);
        setStatusIcon(SipProvider.registered);
        LocalBroadcastManager.getInstance(this).registerReceiver(rateReceiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

        inputView.addTextChangedListener(new RateTextWatcher(this));
        inputView.requestFocus();
    }


    @Override
    protected void onResume() {
        super.onResume();
        ((InputMethodManager)(getSystemService(Context.INPUT_METHOD_SERVICE))).showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
    }

    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(rateReceiver);
        super.onDestroy();
    }

    public void onClick(View v) {
        if(v.getId()==R.id.add_contact) {
            ContactWrapper.getInstance().startPickerForActivity(this, v.getId());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Example: a result of ["Title", "+44 20 123"] has length 2, so the input gets
            // "4420123", because every non-digit is stripped; three or more entries lead to the
            // chooser dialog instead.
            numbers = ContactWrapper.getInstance().queryNumbers(this, data.getData());
            int len = numbers.size();
            // Fewer than 2 entries means there is no number after the title.
            if(len<2) {
                Toast.makeText(RateActivity.this, R.string.no_number_found, Toast.LENGTH_LONG).show();
                return;
            } else if(len==2) {
                inputView.setText(numbers.get(1).replaceAll("\\D", ""));
                return;
            }
            // showDialog reuses a cached dialog for the same id, so removing it first forces
            // onCreateDialog to run again; otherwise a second pick would show the first contact's
            // list.
            removeDialog(requestCode);
            showDialog(requestCode);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (numbers.isEmpty()) {
            return null;
        }
        // Removing the title changes the shared list, so the dialog items are only the numbers.
        String title = numbers.remove(0);
        return new AlertDialog.Builder(this)
                .setTitle(title).setIcon(R.drawable.icon)
                .setItems(numbers.toArray(new String[0]), new RateSelectListener(this))
                .create();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen; any other key returns false without calling the superclass
        // handler.
        if(keyCode== KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        return false;
    }

    /**
     * Posting makes this usable from any thread; SetInfoTextRunnable applies the text later, on
     * the main thread.
     */
    public final void setOutputText(final String text) {
        handler.post(new SetInfoTextRunnable(this, text));
    }

    /**
     * The online flag picks the active or inactive drawable; the icon is then set on the main
     * thread, the same way setOutputText does it.
     */
    public final void setStatusIcon(final boolean online) {
        int resId;
        if(online){
            resId=R.drawable.active;
        }else {
            resId=R.drawable.inactive;
        }
        handler.post(new SetStatusIconRunnable(this, resId));
    }
}
