/*
 * Shows an advanced contact search screen. It asks for search results by local broadcast and
 * builds one spinner per result label as replies arrive. onCreate registers searchReceiver for
 * "FINAL_ADVANCE_SEARCH_LABEL_ACTION" before it broadcasts "KEY_ADVANCE_SEARCH_ACTION", so a reply
 * can already reach the receiver; a progress dialog stays up until dismissProgress runs.
 * addLabelSpinner reads a label's group from AdvanceSearchUtil.groups, updates the result-count
 * view and may broadcast pinsByLabel with "GET_SEARCH_RESULT_ACTION". Separately, loader 2 fills
 * favoritePins, a map the contact adapter holds by reference, and each finished load refreshes the
 * list.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvalio.itelmobiledialer.phonebook.advanceSearch.AdvanceSearchUtil;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.pbxdialer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds one spinner per search label as results reach searchReceiver, and lists contacts.
 * Favourites come from a loader whose getId() returns 2.
 */
public class AdvanceSearchActivity extends BaseActivity implements androidx.loader.app.LoaderManager.LoaderCallbacks {

    /**
     * Pixel sizes worked out once in onCreate from dp values; addLabelSpinner uses them for each
     * spinner's height and bottom margin.
     */
    int spinnerHeight, spinnerMarginBottom;
    /**
     * Keyed by label id in the order spinners were created; addLabelSpinner writes each new
     * spinner here after adding it to spinnerContainer.
     */
    LinkedHashMap<String, Spinner> spinnersByLabel;
    /**
     * Sent whole as the "KEY_DATA_HASHMAP" extra when a label's match count is within its limit.
     */
    LinkedHashMap<String, String> pinsByLabel;
    ArrayList<String> labelIds; // labels that already have a spinner
    LinearLayout spinnerContainer;
    TextView resultCountView;
    TextView doneView;
    ProgressDialog progressDialog;

    RecyclerView contactList;
    AdvanceSearchContactAdapter contactAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * The adapter gets this same map instance in onCreate, so onLoadFinished must clear and refill
     * it in place rather than replace it.
     */
    private HashMap<String, Boolean> favoritePins;

    /**
     * Built at field initialisation with this activity; onCreate registers it and onDestroy
     * unregisters it.
     */
    BroadcastReceiver searchReceiver = new AdvanceSearchResultReceiver(this);

    Comparator<String> labelComparator = new AdvanceSearchKeyComparator(this);
    Comparator<ContactEntry> contactComparator = new ContactNameComparator(this);

    private boolean loadingFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_search);

        resultCountView = (TextView) findViewById(R.id.search_result_count);

        contactList = (RecyclerView) findViewById(R.id.contact_list);

        layoutManager = new LinearLayoutManager(this);
        contactList.setLayoutManager(layoutManager);

        contactAdapter = new AdvanceSearchContactAdapter(com.bumptech.glide.Glide.with(this), this);
        favoritePins = new HashMap<>();

        // The id 2 passed here is the only id onLoadFinished acts on; the cursor arrives later
        // through the callbacks.
        androidx.loader.app.LoaderManager.getInstance(this).initLoader(2, null, this);
        contactAdapter.setRecyclerView(contactList);
        contactAdapter.setFavorites(favoritePins, layoutManager);
        contactList.setAdapter(contactAdapter);

        spinnerContainer = findViewById(R.id.spinner_container);

        // applyDimension scales by screen density and the cast truncates, e.g. 35 dp at density
        // 2.0 gives 70 px and 10 dp gives 20 px.
        spinnerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());
        spinnerMarginBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        spinnersByLabel = new LinkedHashMap<>();
        pinsByLabel = new LinkedHashMap<>();
        labelIds = new ArrayList<>();

        ImageView back_btn = (ImageView) findViewById(R.id.back_button);
        back_btn.setOnClickListener(new AdvanceSearchBackListener(this));

        doneView = (TextView) findViewById(R.id.tv_done);
        doneView.setOnClickListener(new AdvanceSearchDoneListener(this));

        IntentFilter searchFilter = new IntentFilter();
        searchFilter.addAction("FINAL_ADVANCE_SEARCH_LABEL_ACTION");

        // Registration comes before the request broadcast below, so a reply sent in response can
        // reach the receiver.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this)
                .registerReceiver(searchReceiver, searchFilter);

        Log.v("advance_search", "registerReceiver");

        showProgress(getString(R.string.contact_loading_please_wait));
        Intent intent = new Intent();
        intent.setAction("KEY_ADVANCE_SEARCH_ACTION");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this)
                .sendBroadcast(intent);
        Log.v("advance_search", "contact_loading_please_wait");
    }

    final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    /**
     * Any dialog already open is dismissed before a new one is shown, so progressDialog always
     * refers to the single visible dialog; setCancelable lets the user close it with back.
     */
    void showProgress(String msg) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "", msg, true);
        } else {
            dismissProgress();
            progressDialog = ProgressDialog.show(this, "", msg, true);
        }
        progressDialog.setCancelable(true);
    }

    /**
     * Static entry point that lets other classes in this package show the dialog on a given
     * activity.
     */
    static void showLoading(AdvanceSearchActivity activity, String msg) {
        activity.showProgress(msg);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity goes away so its window is not left attached
        // to a destroyed activity.
        dismissProgress();
        super.onDestroy();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(searchReceiver);
    }

    @Override
    public final androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns the same loader type for every id; the id is only checked when results come
        // back.
        return new AdvanceSearchCursorLoader(this, this);
    }

    /**
     * Logs labels and groups entries only; it changes no state.
     */
    static void dumpData(AdvanceSearchActivity activity, AdvanceSearchUtil util) {
        for (String labelId : activity.labelIds) {
            Log.v("dumpData", "Label ID: ".concat(String.valueOf(labelId)));
        }
        for (Map.Entry entry : util.groups.entrySet()) {
            Log.v("dumpData", "Entry: " + (String) entry.getKey() + " : " + entry.getValue());
        }
    }

    // Adds a spinner for a label once and updates the result count view
    static void addLabelSpinner(AdvanceSearchActivity activity, AdvanceSearchUtil util, String labelId) {
        // labelIds makes the method run once per label, even if that label's result is broadcast
        // again.
        if (!activity.labelIds.contains(labelId)) {
            activity.labelIds.add(labelId);
            // groups must hold an entry for labelId, or this throws.
            int count = util.groups.get(labelId).matchCount;
            int limit = util.groups.get(labelId).size;
            Log.v("advance_result", count + " :: " + limit);
            // An empty result shows the "no result" text and returns without a spinner, yet the
            // label stays in labelIds, so a later call for it does nothing.
            if (count == 0 || util.groups.get(labelId).names.size() == 0) {
                activity.resultCountView.setVisibility(View.VISIBLE);
                activity.resultCountView.setText(R.string.no_result_found);
                return;
            }
            // When either value is -1 the view is left untouched and only the spinner is built.
            // Example: count 120 with limit 100 shows 120. Count 40 with limit 100 hides the view
            // and broadcasts the pins.
            if (count != -1 && limit != -1) {
                if (count > limit) {
                    activity.resultCountView.setVisibility(View.VISIBLE);
                    activity.resultCountView.setText(String.format(activity.getString(R.string.number_of_found_result),
                            String.valueOf(count)));
                } else {
                    activity.resultCountView.setVisibility(View.GONE);
                    Intent intent = new Intent();
                    intent.setAction("GET_SEARCH_RESULT_ACTION");
                    intent.putExtra("KEY_DATA_HASHMAP", activity.pinsByLabel);
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                }
            }
            // Item 0 is the group title and the names follow it, sorted with labelComparator; the
            // sort reorders the util's own list in place.
            ArrayList items = new ArrayList<>();
            items.add(util.groups.get(labelId).title);
            Collections.sort(util.groups.get(labelId).names, activity.labelComparator);
            items.addAll(util.groups.get(labelId).names);
            Spinner spinner = new Spinner(activity);
            spinner.setBackgroundResource(R.drawable.spinner_background);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.spinnerHeight);
            params.setMargins(0, 0, 0, activity.spinnerMarginBottom);
            spinner.setLayoutParams(params);
            activity.spinnerContainer.addView(spinner);
            ArrayAdapter adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, items);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            // The listener gets the label id and util so a selection can be tied back to this
            // group.
            spinner.setOnItemSelectedListener(new AdvanceSearchSpinnerListener(activity, labelId, util));
            activity.spinnersByLabel.put(labelId, spinner);
        }
    }

    @Override
    public final void onLoaderReset(androidx.loader.content.Loader loader) {    }

    @Override
    public final void onLoadFinished(androidx.loader.content.Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        // Only loader 2 feeds favourites; the list is still refreshed after any loader finishes.
        if (loader.getId() == 2) {
            favoritePins.clear();
            // Each row's actual_pin becomes a key mapped to true, so repeated pins collapse into
            // one entry.
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    String actualpin = cursor.getString(cursor.getColumnIndex("actual_pin"));
                    favoritePins.put(actualpin, true);
                    Log.v("mFavoritePinNumbers", actualpin);
                } while (cursor.moveToNext());
            }
        }
        contactAdapter.notifyDataSetChanged();
    }

}
