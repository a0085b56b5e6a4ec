/*
 * Shows a searchable directory list. Each edit to the search field goes through scheduleSearch,
 * which handles three cases: it clears the results at once for empty text, only refreshes the list
 * when the text is unchanged, and otherwise restarts a one-shot Timer that runs SearchTimerTask
 * 1.5 seconds later, so fast typing leaves one pending task for the latest text. Results live in
 * the static contacts list that SearchResultAdapter renders. A SearchResultReceiver listens for
 * the local "DIRECTORY_SEARCH_INTENT_FILTER" action for the life of the activity. currentQuery and
 * timer are the search state shared by scheduleSearch and onDestroy.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.pbxdialer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

public class DirectorySearchActivity extends BaseActivity{
    /**
     * Static, so one list is shared by every instance and outlives the activity. onCreate clears
     * it, scheduleSearch clears it on empty text, and the adapter reads it directly for counts and
     * rows.
     */
    public  static ArrayList<ContactEntry> contacts = new ArrayList<ContactEntry>();
    /**
     * Intent extra key whose string, if non-empty, is placed in the search field at start-up.
     */
    public static String QUERY_TEXT_EXTRA  = "query_text";
    SearchResultAdapter adapter = null;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView = null;
    EditText searchText = null;
    BroadcastReceiver searchResultReceiver = new SearchResultReceiver(this);
    /**
     * Text of the last scheduled search. scheduleSearch compares new text against it to avoid
     * restarting the timer, and resets it to null when the field is emptied.
     */
    String currentQuery;
    /**
     * Holds at most one pending search. It is cancelled and replaced on each new query, and
     * cancelled in onDestroy.
     */
    Timer timer = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_directory_search);

        // Clears results left in the static list by an earlier instance before the adapter first
        // reads it.
        contacts.clear();

        findViewById(R.id.back_arrow_button).setOnClickListener(new DirectorySearchBackListener(this));

        recyclerView = (RecyclerView) findViewById(R.id.list_bubbletone);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SearchResultAdapter();
        recyclerView.setAdapter(adapter);

        searchText = (EditText) findViewById(R.id.searchText_bubbletone);
        searchText.addTextChangedListener(new SearchTextWatcher());

        LinearLayout searchParent = (LinearLayout) findViewById(R.id.search_layout_bubbletone);
        searchParent.setOnClickListener(new SearchFocusListener(this));

        // Registered here and unregistered in onDestroy, so the receiver is attached only while
        // the activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(searchResultReceiver,
                new IntentFilter("DIRECTORY_SEARCH_INTENT_FILTER"));

        String query_text = getIntent().getStringExtra(DirectorySearchActivity.QUERY_TEXT_EXTRA);
        if (query_text != null && query_text.length() > 0) {
            // Setting the text fires SearchTextWatcher, so a passed-in query schedules its search
            // just like typed text. The selection call then puts the cursor after the last
            // character.
            searchText.setTextKeepState(query_text);
            searchText.setSelection(query_text.length());

        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onDestroy()
    {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(searchResultReceiver);
        // Cancelling the timer keeps a pending search task from running after the activity is
        // gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    /**
     * Renders the static contacts list, or a single empty-state row when that list is null or
     * empty.
     */
    public final class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final DirectorySearchActivity host = DirectorySearchActivity.this;

        @Override
        public final int getItemCount() {
            try{
                // An empty result still counts as one item so the no-contacts row is shown. For
                // example, 0 contacts gives a count of 1, while 3 contacts gives 3.
                if (contacts == null) {
                    return 1;
                } else if (contacts.size() == 0) {
                    return 1;
                } else {
                    return contacts.size();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Reached only if the size check throws, in which case the list shows nothing.
            return 0;

        }


        @Override
        public final int getItemViewType(int position) {
            if (contacts == null) {
                return 10;
            } else if (contacts.size() == 0) {
                return 10;
            } else {
                // Real rows use the default type 0, which keeps them distinct from the empty-row
                // type 10.
                return super.getItemViewType(position);
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;


            // viewType 10 arrives only when contacts is null or empty, per getItemViewType(int).
            if (viewType == 10) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_empty_description, parent, false);
                EmptyViewHolder vh2 = new EmptyViewHolder(v);
                return vh2;

            } else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.phonebook_directory_search_contact_row, parent, false);
                ContactViewHolder vh = new ContactViewHolder(v);
                return vh;

            }
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            try {
                // - get element from your dataset at this position
                // - replace the contents of the view with that element
                if (holder instanceof ContactViewHolder) {
                    ContactViewHolder contactViewHolder = (ContactViewHolder) holder;
                    if (contacts != null) {
                        try {
                            // Reads by the holder's adapter position rather than the position
                            // parameter. An index past the end of the list throws and is logged by
                            // the catch below, leaving the row unbound.
                            ContactEntry contactEntry = contacts.get(contactViewHolder.getAdapterPosition());
                            String name = contactEntry.name;
                            String number = contactEntry.number;
                            String temp_number = contactEntry.number;
                            // A contact without a name shows its number in the name slot and the
                            // unknown label in the number slot.
                            if (name == null || name.length() == 0) {
                                contactViewHolder.numberView.setText(R.string.unknown);
                                contactViewHolder.nameView.setText(temp_number);
                            } else {
                                contactViewHolder.numberView.setText(temp_number);
                                contactViewHolder.nameView.setText(name);
                            }

                            if (com.elvalio.itelmobiledialer.profile.ProfileManager.profilePictureExists(DirectorySearchActivity.this, number)) {
                                File photoFile = com.elvalio.itelmobiledialer.profile.ProfileManager.getProfilePictureFile(DirectorySearchActivity.this, number);
                                String photoPath = photoFile.getAbsolutePath();
                                // The file's last-modified time is the Glide signature and disk
                                // caching is off, so a picture file replaced at the same path
                                // loads the new image instead of a cached one.
                                com.bumptech.glide.Glide.with(DirectorySearchActivity.this).load(photoPath)
                                        .centerCrop().thumbnail(0.25f)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .signature(new com.bumptech.glide.signature.StringSignature(String.valueOf(photoFile.lastModified())))
                                        .into(contactViewHolder.photoView);
                            } else {
                                // Sets the placeholder explicitly because a recycled holder may
                                // still show another contact's photo.
                                contactViewHolder.photoView.setImageResource(R.drawable.pic_phonebook_no_image);
                            }

                            String contactNameFromContact = ContactHelper.getContactName(DirectorySearchActivity.this, temp_number);
                            // The add-to-contacts icon is shown only when no contact name is found
                            // for the number, so numbers already saved hide it.
                            if (contactNameFromContact == null) {
                                contactViewHolder.addToContactsView.setVisibility(View.VISIBLE);
                            } else {
                                contactViewHolder.addToContactsView.setVisibility(View.GONE);
                            }

                            // Listeners are rebuilt on each bind so they carry this row's name,
                            // number and entry, not those of the row the holder showed before.
                            contactViewHolder.addToContactsView.setOnClickListener(new AddToContactsClickListener(contactViewHolder, name, temp_number));
                            contactViewHolder.contentLayout.setOnClickListener(new ContactDetailsClickListener(contactViewHolder, contactEntry));

                        } catch (Exception e) {
                            Log.e("ContactsFragment", "Error: " + e.getMessage());
                        }

                    }


                } else if (holder instanceof EmptyViewHolder) {
                    EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
                    emptyViewHolder.emptyDescription.setText(R.string.no_contacts_found);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public final class ContactViewHolder extends RecyclerView.ViewHolder {
            final SearchResultAdapter parent = SearchResultAdapter.this;
            RelativeLayout contentLayout;
            TextView nameView, numberView;
            ImageView photoView, addToContactsView;

            public ContactViewHolder(View itemView) {
                super(itemView);
                contentLayout = (RelativeLayout) itemView.findViewById(R.id.content2);
                nameView = (TextView) itemView.findViewById(R.id.person_name);
                numberView = (TextView) itemView.findViewById(R.id.mobile_no);
                photoView = (ImageView) itemView.findViewById(R.id.contact_person_image);
                addToContactsView = (ImageView) itemView.findViewById(R.id.add_to_contacts);
            }
        }

        public final class EmptyViewHolder extends RecyclerView.ViewHolder {
            public TextView emptyDescription;

            public EmptyViewHolder(View itemView) {
                super(itemView);
                emptyDescription = (TextView) itemView.findViewById(R.id.empty_description);
            }
        }
    }

    private final class SearchTextWatcher implements TextWatcher {
        private SearchTextWatcher() {

        }

        /**
         * Passes the field's full current text, so each keystroke sends the whole query rather
         * than just the change.
         */
        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            scheduleSearch(searchText.getText().toString());
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void afterTextChanged(Editable s) {
        }
    }

    /**
     * Always returns true. Example: typing "a" then "b" quickly schedules a search for "a", then
     * cancels it and schedules one for "ab" 1500 ms out. A later call with "ab" while currentQuery
     * is "ab" only refreshes the list and starts no new timer.
     */
    public final boolean scheduleSearch(String query) {


        // Empty text is treated like null: results are cleared at once and a pending search is
        // cancelled.
        if (TextUtils.isEmpty(query)) {
            query = null;
        }
        if (query == null) {
            currentQuery = null;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            contacts.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return true;
        } else {
            if (currentQuery != null) {
                if (currentQuery.equals(query)) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return true;
                }
            }
        }
        // Each new query replaces the pending timer, so only the latest text ends up scheduled.
        currentQuery = query;

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // Timer runs the task on its own background thread, not the UI thread, after 1500 ms.
        timer.schedule(new SearchTimerTask(this), 1500);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from request 1122 rebinds every row, which re-runs the saved-contact lookup
        // that decides whether the add-to-contacts icon is shown.
        if (requestCode == 1122) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    // Broadcasts a request for the contacts matching the query
    static void requestContactSearch(DirectorySearchActivity activity, String query) {
        // The query travels in the CONTACT_SEARCH_QUERY_NAME extra, and only local receivers in
        // this app get the broadcast.
        Intent intent = new Intent("GET_CONTACT_SEARCH_LIST_ACTION");
        intent.putExtra("CONTACT_SEARCH_QUERY_NAME", query);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }
}
