/*
 * SMS variant of the contact-picker screen. It reads the same group extras, but it does not read
 * SECRET_CHAT and does not add the current user. It drives a CreateGroupAdapter from loader 0,
 * which is backed by SMSContactsLoader. Search edits store the trimmed text and restart the
 * loader, and each finished load replaces the adapter's cursor. The Done and Cancel fields go to
 * SMSGroupNextClickListener and SMSGroupBackClickListener.
 */
package com.elvalio.itelmobiledialer.ims.group;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.pbxdialer.R;

import java.util.ArrayList;

public class CreateSMSGroupActivity extends BaseActivity implements LoaderManager.LoaderCallbacks {

	String groupName = "";
	private ArrayList<String> selectedList;
	ArrayList<String> previousList;
	int createFlag = 1;
	private ImageView secretChatIcon;
	/**
	 * Stays "-1" unless the intent carries extras, in which case the "GROUP_ID" extra replaces it.
	 */
	String groupId = "-1";
	boolean isGroupChatCreator;
	int groupType;
	public boolean isSmsChat;

	private RecyclerView recyclerView;
	private RecyclerView.LayoutManager layoutManager;

	CreateGroupAdapter adapter;

	private EditText searchField;
	private TextView doneView, cancelView;

	String searchText = "";

	/**
	 * When this is 1, the secret-chat icon is shown.
	 */
	int encrypted = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_add_contacts_activity);

		if (getIntent().getExtras() != null) {
			selectedList = (ArrayList<String>) getIntent().getSerializableExtra("SELECTED_LIST");
			previousList = (ArrayList<String>) getIntent().getSerializableExtra("PREVIOUS_LIST");
			groupName = getIntent().getStringExtra("GROUP_NAME");
			createFlag = getIntent().getIntExtra("CREATE", 1);
			groupId = getIntent().getStringExtra("GROUP_ID");
			isGroupChatCreator = getIntent().getBooleanExtra("IS_GROUP_CHAT_CREATOR", true);
			// group_type defaults to 2 here, while CreateGroupActivity defaults it to 1.
			groupType = getIntent().getIntExtra("group_type", 2);
			isSmsChat = getIntent().getBooleanExtra("IS_SMS_CHAT", false);
			encrypted = getIntent().getIntExtra("is_encrypted", 0);
		}

		secretChatIcon = (ImageView) findViewById(R.id.iv_secret_chat);
		if (encrypted == 1) {
			secretChatIcon.setVisibility(View.VISIBLE);
		} else {
			secretChatIcon.setVisibility(View.GONE);
		}

		recyclerView = (RecyclerView) findViewById(R.id.group_recyclerView);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		// This adapter takes no editable flag. selectedList stays null when the intent has no
		// extras.
		adapter = new CreateGroupAdapter(CreateSMSGroupActivity.this, selectedList, isSmsChat);
		recyclerView.setAdapter(adapter);
		// The adapter is created before initLoader, so onLoadFinished always has an adapter to
		// give the cursor to.
		LoaderManager.getInstance(this).initLoader(0, null, this);

		searchField = (EditText) findViewById(R.id.group_search_field);
		searchField.addTextChangedListener(new SearchTextWatcher());

		doneView = (TextView) findViewById(R.id.group_done_field);
		// Done and Cancel get the SMS-specific next and back listeners.
		doneView.setOnClickListener(new SMSGroupNextClickListener(this));

		cancelView = (TextView) findViewById(R.id.group_cancel_field);
		cancelView.setOnClickListener(new SMSGroupBackClickListener(this));
	}

	private final class SearchTextWatcher
			implements TextWatcher {
		private SearchTextWatcher() {
		}

		public final void onTextChanged(CharSequence s, int start, int before, int count) {
			// Each change stores the trimmed text and restarts loader 0, so the list is queried
			// again.
			searchText = searchField.getText().toString().trim();
			LoaderManager.getInstance(CreateSMSGroupActivity.this).restartLoader(0, null, CreateSMSGroupActivity.this);
		}

		public final void afterTextChanged(Editable editable) {
		}

		public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The adapter's selectedIds collection is cleared after the back navigation.
		adapter.selectedIds.clear();
	}

	@Override
	public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The loader is given this activity both as owner and as context.
		return new SMSContactsLoader(this, this);
	}

	@Override
	public final void onLoadFinished(Loader loader, Object data) {
		Cursor cursor = (Cursor) data;
		// A null cursor is passed straight to the adapter.
		adapter.swapCursor(cursor);
	}

	@Override
	public final void onLoaderReset(Loader loader) {
		adapter.swapCursor(null);
	}
}
