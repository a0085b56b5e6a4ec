/*
 * Screen for picking contacts for a chat or group. onCreate reads the group context from intent
 * extras and may add the current user to the preselected list. It then builds a
 * ContactSelectAdapter and starts loader 0, whose ContactCursorLoader reads this activity's
 * isSmsChat, encrypted and searchText fields. Each search edit stores the trimmed text and
 * restarts the loader, and each finished load replaces the adapter's cursor. The Done and Cancel
 * fields are handed to DoneClickListener and CancelClickListener, which read the package-visible
 * fields kept here.
 */
package com.elvalio.itelmobiledialer.ims.group;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvalio.itelmobiledialer.data.UserSession;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.pbxdialer.R;

import java.util.ArrayList;

public class CreateGroupActivity extends BaseActivity implements LoaderManager.LoaderCallbacks {

	/**
	 * Passed on to the chat or the finalize screen by DoneClickListener.
	 */
	public boolean secretChat;
	String groupName = "";
	private ArrayList<String> selectedList;
	ArrayList<String> previousList;
	/**
	 * Value of the "CREATE" extra, defaulting to 1, which is forwarded unchanged on Done.
	 */
	int createFlag = 1;
	private ImageView secretChatIcon;
	String groupId = "-1";
	boolean isGroupChatCreator;
	int groupType;
	public boolean isSmsChat;

	private RecyclerView recyclerView;

	private RecyclerView.LayoutManager layoutManager;

	ContactSelectAdapter adapter;

	private EditText searchField;
	private TextView doneView, cancelView;

	/**
	 * Trimmed search text that the loader reads; an empty string selects the full list.
	 */
	String searchText = "";

	/**
	 * When this is 1, the secret-chat icon is shown and the loader uses buddy contacts.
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
			secretChat = getIntent().getBooleanExtra("SECRET_CHAT", false);
			isGroupChatCreator = getIntent().getBooleanExtra("IS_GROUP_CHAT_CREATOR", true);
			// group_type defaults to 1 here, while the SMS screen defaults it to 2.
			groupType = getIntent().getIntExtra("group_type", 1);
			isSmsChat = getIntent().getBooleanExtra("IS_SMS_CHAT", false);
			encrypted = getIntent().getIntExtra("is_encrypted", 0);
			// For a known group where getGroupMember returns 1, the current username is added to
			// the preselected list once. This needs SELECTED_LIST to be non-null.
			if (!TextUtils.isEmpty(groupId)) {
				boolean isAdmin = DataHelper.getDefaultInstance().getGroupMember(groupId) == 1;
				if (isAdmin) {
					if (!selectedList.contains(UserSession.getUsername())) {
						selectedList.add(UserSession.getUsername());
					}
				}
			}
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
		// isSmsChat is passed as the adapter's multiSelect argument, and isGroupChatCreator as
		// editable, so only a creator gets remove crosses and can uncheck.
		adapter = new ContactSelectAdapter(CreateGroupActivity.this, selectedList, isSmsChat, isGroupChatCreator);
		recyclerView.setAdapter(adapter);
		// The adapter is created before initLoader, so onLoadFinished always has an adapter to
		// give the cursor to.
		LoaderManager.getInstance(this).initLoader(0, null, this);

		searchField = (EditText) findViewById(R.id.group_search_field);
		searchField.addTextChangedListener(new SearchTextWatcher());

		doneView = (TextView) findViewById(R.id.group_done_field);
		doneView.setOnClickListener(new DoneClickListener(this));

		cancelView = (TextView) findViewById(R.id.group_cancel_field);
		cancelView.setOnClickListener(new CancelClickListener(this));
	}

	private final class SearchTextWatcher
			implements TextWatcher {
		private SearchTextWatcher() {
		}

		public final void onTextChanged(CharSequence s, int start, int before, int count) {
			// Each change restarts loader 0, so the list is queried again with the new text and
			// the old load's result is dropped.
			searchText = searchField.getText().toString().trim();
			LoaderManager.getInstance(CreateGroupActivity.this).restartLoader(0, null, CreateGroupActivity.this);
		}

		public final void afterTextChanged(Editable editable) {
		}

		public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The selection is cleared after the back navigation so that the map does not keep stale
		// numbers.
		adapter.selectedNumbers.clear();
	}

	@Override
	public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The loader keeps a reference to this activity so that it reads the current search and
		// mode fields on each load.
		return new ContactCursorLoader(this, this);
	}

	@Override
	public final void onLoadFinished(Loader loader, Object data) {
		Cursor cursor = (Cursor) data;
		// A null cursor from a failed query is accepted and shows as an empty list.
		adapter.swapCursor(cursor);
	}

	@Override
	public final void onLoaderReset(Loader loader) {
		// The cursor is released from the adapter when the loader resets.
		adapter.swapCursor(null);
	}
}
