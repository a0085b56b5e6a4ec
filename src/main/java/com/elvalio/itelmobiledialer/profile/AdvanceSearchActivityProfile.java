/*
 * Hosts a cascading picker in which each label level gets its own spinner, filled in from local
 * broadcasts. onCreate registers two receivers on LocalBroadcastManager, then shows a progress
 * dialog and broadcasts KEY_ADVANCE_SEARCH_ACTION. SearchResultReceiver dismisses the dialog and
 * appends spinners, and SpinnerSelectionListener trims later levels and sends the next request.
 * Those helpers read and write this activity's labelOrder, spinnersByLabel and selectedLabelValues
 * directly, so the three must keep the same labels in the same order. Both receivers are
 * unregistered in onDestroy.
 */
package com.elvalio.itelmobiledialer.profile;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.dialer.ProfileActivity;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.pbxdialer.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;

public class AdvanceSearchActivityProfile extends BaseActivity{

    /**
     * Null after onCreate when the launching intent has no FromActivity extra, which is why the
     * check below tests for null before calling equals.
     */
    String fromActivity = "";

    BroadcastReceiver searchReceiver = new SearchResultReceiver(this);
    /**
     * Sorts each label's names before they go into a spinner's adapter.
     */
    Comparator<String> labelComparator = new StringComparator(this);
    private BroadcastReceiver updateReceiver = new ProfileUpdateReceiver(this);

    ProgressDialog progressDialog;
    LinearLayout spinnerContainer;
    /**
     * Insertion-ordered, so iteration follows the order in which spinners were added;
     * SpinnerSelectionListener relies on that order to find the spinners after a changed one.
     */
    LinkedHashMap<String, Spinner> spinnersByLabel;
    /**
     * Maps a label id to its chosen value, and is sent whole with the next request as
     * KEY_DATA_HASHMAP.
     */
    LinkedHashMap<String, String> selectedLabelValues;
    /**
     * Label ids in the order their spinners appeared; a label's index here marks where trimming
     * starts when its selection changes.
     */
    ArrayList<String> labelOrder;

    /**
     * Pixel sizes, converted once from dp in onCreate and used for every new spinner.
     */
    int spinnerHeight, spinnerMargin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_search);

        ((ImageView) findViewById(R.id.back_button)).setOnClickListener(new BackButtonListener(this));

        Intent sourceIntent = getIntent();
        fromActivity = sourceIntent.getStringExtra("FromActivity");
        // When launched from ProfileActivity only the title text changes; the rest of the setup is
        // the same.
        if(fromActivity!=null && fromActivity.equals(ProfileActivity.logTag)){
            TextView title = findViewById(R.id.advanced_search_title);
            title.setText(getResources().getString(R.string.update_designations));
        }

        spinnerContainer = findViewById(R.id.spinner_container);
        // applyDimension scales dp by screen density and the int cast drops any fraction: at
        // density 2.0, 35 dp gives a 70 px height and 10 dp gives a 20 px margin.
        spinnerHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 35,
                getResources().getDisplayMetrics());
        spinnerMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        spinnersByLabel = new LinkedHashMap<>();
        selectedLabelValues = new LinkedHashMap<>();
        labelOrder = new ArrayList<>();

        // Both receivers are registered before the initial request is broadcast, so a reply to
        // that request has a listener waiting for it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("FINAL_ADVANCE_SEARCH_LABEL_ACTION");
        filter.addAction("LOAD_UPDATE_PROFILE_VALUE");
        //register BroadcastReceiver for advance search
        LocalBroadcastManager.getInstance(this).registerReceiver(
                searchReceiver, filter);

        IntentFilter updateFilter = new IntentFilter();
        updateFilter.addAction("com.elvalio.itelmobiledialer.signupintent");
        updateFilter.addAction("DESIGNATION_INFORMATION_UPDATED_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(
                updateReceiver, updateFilter
        );

        Log.v("advance_search", "registerReceiver");

        // The dialog stays up until SearchResultReceiver gets its first broadcast, which dismisses
        // it whatever the action.
        showProgress(getString(R.string.contact_loading_please_wait));
        //invoke initial request
        Intent InitRequestIntent = new Intent();
        InitRequestIntent.setAction("KEY_ADVANCE_SEARCH_ACTION");
        LocalBroadcastManager.getInstance(this).sendBroadcast(InitRequestIntent);
        Log.v("advance_search", "contact_loading_please_wait");
    }

    final void dismissProgress(){
        if(progressDialog != null){
            progressDialog.dismiss();
            // Clearing the field is how showProgress and later calls tell that no dialog is open,
            // so calling this twice is harmless.
            progressDialog = null;
        }
    }

    /**
     * Replaces any dialog already showing, so progressDialog tracks at most one; both branches end
     * with a new indeterminate dialog with an empty title that back can cancel.
     */
    void showProgress(String message){
        if(progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "", message, true);
        }else {
            dismissProgress();
            progressDialog = ProgressDialog.show(this, "", message, true);
        }
        progressDialog.setCancelable(true);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the activity's window goes away, so the dialog's window is not leaked.
        dismissProgress();
        super.onDestroy();
        // Unregistering stops later broadcasts from reaching receivers that hold this destroyed
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(searchReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
    }

    // broadcasts an empty extra under the given key to the dialer
    void sendDialerIntent(String key){
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(key, "");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // cancelling this dialog returns the value to the caller and finishes
    void showResultDialog(String title, String message, String value){
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setIcon(R.drawable.icon);
        builder.setTitle(title);
        // CancelDialogListener cancels rather than dismisses, so pressing OK also runs
        // CancelResultListener and returns value.
        builder.setPositiveButton(R.string.ok, new CancelDialogListener(this));
        builder.setOnCancelListener(new CancelResultListener(this, value));
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        // An outside touch or back also cancels, so each of OK, back and an outside touch ends the
        // activity with the result set.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Log.d("RateFragment", "Showing alert dialog: ".concat(String.valueOf(message)));
        dialog.show();
    }

    /**
     * A plain notice with no buttons or listeners; closing it leaves the activity running.
     */
    void showAlertDialog(String title, String message){
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setIcon(R.drawable.icon);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);
        Log.d("RateFragment", "Showing alert dialog: ".concat(String.valueOf(message)));
        builder.create().show();
    }

}
