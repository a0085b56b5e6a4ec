/*
 * Lets the user pick contacts from a list that a loader fills and a search field narrows. onCreate
 * reads the starting selection, the secondary and previous lists, group settings and flags from
 * the launching intent. It then hands the selected list to a ContactSelectAdapter and starts
 * loader 0. Each edit of the search field stores the trimmed text in searchText and restarts that
 * loader, and each finished cursor is swapped into the adapter. The done and cancel views get
 * listeners built with this activity, and going back clears the adapter's selectedNumbers.
 */
package com.elvalio.itelmobiledialer.taskmanagement;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvalio.itelmobiledialer.ims.group.ContactSelectAdapter;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.pbxdialer.R;

import java.util.ArrayList;

public class ContactPickerActivity extends BaseActivity implements androidx.loader.app.LoaderManager.LoaderCallbacks {

    private RecyclerView recyclerView;
    private EditText searchField;
    private TextView doneField, cancelField;
    private int groupType;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * groupName and groupId keep these defaults only when the intent has no extras; with extras,
     * getStringExtra returns null for a missing key, so both can become null.
     */
    private String groupName = "";
    private int createFlag = 1;
    private String groupId = "-1";
    private boolean isGroupChatCreator;
    ContactSelectAdapter contactAdapter;
    private ArrayList<String> selectedList;
    boolean isFollower;
    public boolean isSmsChat;

    ArrayList<String> secondaryList;
    private ArrayList<String> previousList;
    String searchText = "";
    int isEncrypted = 0;


    @Override
    public final void onLoadFinished(androidx.loader.content.Loader loader, Object data) {
        // The cast holds because onCreateLoader only ever builds a ContactCursorLoader and returns
        // it as a Loader of Cursor.
        Cursor cursor = (Cursor) data;
        contactAdapter.swapCursor(cursor);
    }

    private ImageView secretChatIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_add_contacts_activity);

        Bundle bundle = getIntent().getExtras();
        // With no extras at all, every field keeps its initializer, and selectedList stays null
        // when it is handed to the adapter.
        if (bundle != null) {
            isFollower = bundle.getBoolean("is_Follower", false);
        }
        if (bundle != null) {
            selectedList = (ArrayList<String>) getIntent().getSerializableExtra("SELECTED_LIST");
            secondaryList = (ArrayList<String>) getIntent().getSerializableExtra("SECONDARY_LIST");
            previousList = (ArrayList<String>) getIntent().getSerializableExtra("PREVIOUS_LIST");
            groupName = getIntent().getStringExtra("GROUP_NAME");
            createFlag = getIntent().getIntExtra("CREATE", 1);
            groupId = getIntent().getStringExtra("GROUP_ID");
            isGroupChatCreator = getIntent().getBooleanExtra("IS_GROUP_CHAT_CREATOR", true);
            groupType = getIntent().getIntExtra("group_type", 1);
            isSmsChat = getIntent().getBooleanExtra("IS_SMS_CHAT", false);
            isEncrypted = getIntent().getIntExtra("is_encrypted", 0);
        }

        secretChatIcon = (ImageView) findViewById(R.id.iv_secret_chat);
        // Only the value 1 shows the icon; 0, the default, and any other number hide it.
        if (isEncrypted == 1) {
            secretChatIcon.setVisibility(View.VISIBLE);
        } else {
            secretChatIcon.setVisibility(View.GONE);
        }

        recyclerView = (RecyclerView) findViewById(R.id.group_recyclerView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter starts without data; the cursor is handed over once loading finishes
        contactAdapter = new ContactSelectAdapter(this, selectedList, isSmsChat, true);
        recyclerView.setAdapter(contactAdapter);

        // Loader id 0 is the same id the search watcher restarts, so each search replaces this
        // loader instead of adding a second one.
        androidx.loader.app.LoaderManager.getInstance(this).initLoader(0, null, this);

        searchField = (EditText) findViewById(R.id.group_search_field);
        searchField.addTextChangedListener(new SearchWatcher());


        doneField = (TextView) findViewById(R.id.group_done_field);
        doneField.setOnClickListener(new ContactDoneClickListener(this));

        cancelField = (TextView) findViewById(R.id.group_cancel_field);
        cancelField.setOnClickListener(new ContactBackClickListener(this));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        contactAdapter.selectedNumbers.clear();
    }


    private final class SearchWatcher implements TextWatcher {

        @Override
        public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Reads the whole field rather than the changed slice, trimmed, so "  ab " is stored
            // as "ab" and whitespace-only input gives an empty string.
            searchText = searchField.getText().toString().trim();
            // restartLoader drops the running load for id 0 and calls onCreateLoader again, once
            // per text change.
            androidx.loader.app.LoaderManager.getInstance(ContactPickerActivity.this).restartLoader(0, null, ContactPickerActivity.this);

        }

        @Override
        public final void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public final void afterTextChanged(Editable charSequence) {
        }
    }

    @Override

    public final androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // A fresh loader is built on every init or restart, and it is given this activity, whose
        // fields such as searchText are set before the restart.
        return new ContactCursorLoader(this, this);

    }

    @Override
    public final void onLoaderReset(androidx.loader.content.Loader loader) {
        // Clears the adapter's cursor when the loader's data is reset, so the adapter keeps no
        // reference to it.
        contactAdapter.swapCursor(null);
    }


}
