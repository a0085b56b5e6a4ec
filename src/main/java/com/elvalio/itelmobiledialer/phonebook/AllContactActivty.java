/*
 * Lists contacts from loader 0 in a RecyclerView through the inner ContactListAdapter and filters
 * them as the user types. SearchTextWatcher stores the new text in searchQuery and restarts loader
 * 0. onLoadFinished then swaps the new cursor into the adapter, and onLoaderReset swaps in null.
 * The adapter's row count and view types depend on both searchQuery and the cursor: one
 * empty-description row when there is nothing to show, otherwise one row per contact, with a
 * directory-search row after them while a query is set. addToFavorites saves a contact through
 * DataHelper, marks it starred in the phone's contacts and closes the screen.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.profile.ProfileManager;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.pbxdialer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class AllContactActivty extends BaseActivity implements androidx.loader.app.LoaderManager.LoaderCallbacks {
    private RecyclerView.LayoutManager layoutManager;
    private ContactListAdapter contactAdapter = null;
    private RecyclerView contactList = null;
    EditText searchText = null;
    /**
     * Starts null; once the text has changed it holds the query or "" after clearing. The adapter
     * treats null and "" alike as no query.
     */
    String searchQuery;
    private Handler handler = null;
    private final int viewTypeEmpty = 1;
    private final int viewTypeSearch = 2;
    private TextView doneView;
    /**
     * The default of 1 is overwritten in onCreate by the "send_sms" extra, or -1 when the intent
     * lacks it.
     */
    int sendSmsFlag = 1;
    ArrayList<String> selectedNumbers = null;

    @Override
    public final void onLoadFinished(androidx.loader.content.Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        // Only the contact loader's cursor goes to the adapter; a null cursor is passed on as is.
        if (loader.getId() == 0) {
            contactAdapter.swapCursor(cursor);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, which is why this comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_phonebook_contacts);

        handler = new Handler();

        searchText = (EditText) findViewById(R.id.searchText);
        // Each text change may restart loader 0, so the list follows the query as it is typed.
        searchText.addTextChangedListener(new SearchTextWatcher());
        LinearLayout searchLayout = (LinearLayout) findViewById(R.id.search_layout_all);
        searchLayout.setOnClickListener(new AllContactFocusListener(this));

        Intent intent = this.getIntent();
        sendSmsFlag = intent.getIntExtra("send_sms", -1);
        contactList = (RecyclerView) findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(this);
        contactList.setLayoutManager(layoutManager);
        contactAdapter = new ContactListAdapter();
        contactList.setAdapter(contactAdapter);

        doneView = (TextView) findViewById(R.id.tv_done);

        doneView.setOnClickListener(new AllContactCloseListener(this));

        // The loader starts last, after the adapter is attached, so swapCursor in onLoadFinished
        // has an adapter to update.
        androidx.loader.app.LoaderManager.getInstance(this).initLoader(0, null, this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the soft keyboard both when the screen returns and when it leaves, using
        // searchText's window token.
        hideKeyboard();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public final androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // The same loader is built for any id; only id 0 is started and handled here.
        return new AllContactCursorLoader(this, this);
    }

    @Override
    public final void onLoaderReset(androidx.loader.content.Loader loader) {
        // Passing null drops the adapter's reference to the old cursor, and the list falls back to
        // its single empty or search row.
        if (loader.getId() == 0) {
            contactAdapter.swapCursor(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private final class SearchTextWatcher implements TextWatcher {

        private SearchTextWatcher() {
        }

        /**
         * Reads the whole field rather than the changed span s. Empty text is treated as null, and
         * nothing happens when the query is unchanged. For example, "ab" followed by "ab" causes
         * no reload, while "ab" followed by "abc" restarts loader 0.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            AllContactActivty activity = AllContactActivty.this;
            String newSearchQuery = searchText.getText().toString();
            if (TextUtils.isEmpty(newSearchQuery))
                newSearchQuery = null;

            if ((activity.searchQuery == null && newSearchQuery == null)
                    || (activity.searchQuery != null && activity.searchQuery.equals(newSearchQuery))) {
                return;
            }
            // A cleared field is stored as "" instead of null, so searchQuery is never null again
            // after the first change.
            activity.searchQuery = (newSearchQuery == null) ? "" : newSearchQuery;

            // Now restart the loader with the new query.
            androidx.loader.app.LoaderManager.getInstance(activity).restartLoader(0, null, activity);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {}
    }


    /**
     * Flag 0 asks for the keyboard to be hidden with no extra conditions.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                searchText.getWindowToken(),
                0);
    }

    // Stores the contact as favourite in the app and starred in the phone contacts, then closes the screen
    static void addToFavorites(AllContactActivty activity, String number, ContactEntry entry) {
        // The app-side favourite is written first and does not depend on the batch below; finish()
        // runs even if the batch throws.
        DataHelper.getInstance(activity).addFavorite(entry);
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        long contactId = ContactHelper.getContactIdByNumber(activity, number);
        // A single update on the phone's Contacts table sets starred to "1" for the row whose _id
        // matches the id found by number.
        operations.add(ContentProviderOperation.newUpdate(ContactsContract.Contacts.CONTENT_URI)
                .withSelection("_id=?", new String[]{String.valueOf(contactId)}).withValue("starred", "1").build());
        Log.d("Favourite", "Adding");
        try {
            // "com.android.contacts" is the contacts provider authority; any exception is only
            // printed, so a failed update leaves the app-side favourite in place.
            activity.getContentResolver().applyBatch("com.android.contacts", operations);
            Log.d("Status", "Successfull");
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.finish();
    }


    /**
     * Adapter to display the contacts with their section headers.
     */
    public final class ContactListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final AllContactActivty activity = AllContactActivty.this;
        private Cursor cursor;

        private AllContactActivty getActivity() {
            return AllContactActivty.this;
        }

        /**
         * 10 inflates the empty-description row and 30 the directory-search row; every other type,
         * including the 0 that getItemViewType takes from super, inflates a contact row.
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 10) {
                final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_empty_description, parent, false);
                return new EmptyViewHolder(itemView);
            }

            if (viewType == 30) {
                final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.phonebook_directory_search_layout, parent, false);
                return new SearchViewHolder(itemView);
            }
            Log.v("onCreateViewHolder", "NORMAL_VIEW");
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_contacts_row, parent, false);
            return new ContactViewHolder(itemView);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            try {
                if (holder instanceof ContactViewHolder) {
                    ContactViewHolder vHolder = (ContactViewHolder) holder;
                    Log.v("bindView", "bindView-ContactListFragmentServer");
                    String name, number, designation, company, processedNumber;
                    long contactId = 0;
                    if (cursor != null) {
                        try {
                            // The holder's adapter position is used rather than the position
                            // argument; the cursor is moved there before every read.
                            int currentPosition = vHolder.getAdapterPosition();
                            cursor.moveToPosition(currentPosition);

                            name = cursor.getString(cursor.getColumnIndex("name"));
                            number = DialerUtils.underscoreToAtSign(cursor.getString(cursor.getColumnIndex("actual_pin")));
                            designation = cursor.getString(cursor.getColumnIndex("designation"));
                            company = cursor.getString(cursor.getColumnIndex("office_name"));

                            processedNumber = cursor.getString(cursor.getColumnIndex("processed_number"));
                            int presenceState = cursor.getInt(cursor.getColumnIndex("presencestate"));

                            // c is the same cursor, so peeking at the previous row moves it; the
                            // move back below is what keeps the later photo_uri and contact_id
                            // reads on this row.
                            Cursor c = cursor;
                            int rowPosition = c.getPosition();
                            String currentName = c.getString(c.getColumnIndex("name"));
                            String previousName = "";


                            // On row 0 moveToPosition(-1) returns false, so previousName stays ""
                            // and the first row always gets a header.
                            if (c.moveToPosition(rowPosition - 1)) {
                                previousName = c.getString(c.getColumnIndex("name"));
                            }
                            c.moveToPosition(rowPosition);

                            boolean showHeaderText = true;
                            // Visibility & name of the section header
                            if (previousName.equalsIgnoreCase("")) {
                                showHeaderText = true;
                            } else if (!Character.isLetter(currentName.toUpperCase(Locale.ENGLISH).charAt(0))
                                    || currentName.toUpperCase(Locale.ENGLISH).substring(0, 1).equalsIgnoreCase(previousName.toUpperCase(Locale.ENGLISH).substring(0, 1))) {
                                showHeaderText = false;
                            }

                            if (showHeaderText == true) {
                                vHolder.headerLayout.setVisibility(View.VISIBLE);
                                // The header shows the first letter upper-cased, or "#" for a name
                                // that does not start with a letter; an empty name makes charAt
                                // throw, and the inner catch logs it, leaving the row half bound.
                                if (Character.isLetter(name.charAt(0))) {
                                    vHolder.headerText.setText(name.substring(0, 1).toUpperCase());
                                } else {
                                    vHolder.headerText.setText("#");
                                }
                            } else {
                                vHolder.headerLayout.setVisibility(View.GONE);
                            }


                            // Hide the status icon initially
                            vHolder.statusIcon.setVisibility(View.GONE);

                            // Set the name, number, designation and office
                            vHolder.numberView.setText(number);
                            vHolder.nameView.setText(name);

                            vHolder.designationView.setText(designation);
                            vHolder.officeView.setText(company);

                            // An empty designation or company is replaced by a "not set" text in
                            // gray; otherwise the lighter grey text colour is restored, since a
                            // recycled holder may carry the gray from an earlier row.
                            if (designation.isEmpty()) {
                                vHolder.designationView.setText(R.string.designation_not_set);
                                vHolder.designationView.setTextColor(getActivity().getResources().getColor(R.color.gray));
                            } else {
                                vHolder.designationView.setTextColor(getActivity().getResources().getColor(R.color.textColorLightGrey));
                            }
                            if (company.isEmpty()) {
                                vHolder.officeView.setText(R.string.company_not_set);
                                vHolder.officeView.setTextColor(getActivity().getResources().getColor(R.color.gray));
                            } else {
                                vHolder.officeView.setTextColor(getActivity().getResources().getColor(R.color.textColorLightGrey));
                            }

                            String imageUri = cursor.getString(cursor.getColumnIndex("photo_uri"));
                            contactId = cursor.getLong(cursor.getColumnIndex("contact_id"));

                            // Photo order: the app's profile picture for processedNumber, then the
                            // contact's photo_uri, then a placeholder. Disk caching is off, and
                            // the file's last-modified time is the cache signature, so a replaced
                            // picture gets a new cache key.
                            if (ProfileManager.profilePictureExists(getActivity(), processedNumber)) {
                                // Get the profile image path
                                File file = ProfileManager.getProfilePictureFile(getActivity(), processedNumber);
                                String fileName = file.getAbsolutePath();

                                // Show the profile image
                                com.bumptech.glide.Glide.with(getActivity()).load(fileName)
                                        .centerCrop()
                                        .thumbnail(0.25f)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .signature(new com.bumptech.glide.signature.StringSignature(String.valueOf(file.lastModified())))
                                        .into(vHolder.photoView);

                            } else if(imageUri != null && imageUri.length() >  0){
                                // Show the contact image
                                com.bumptech.glide.Glide.with(getActivity()).load(imageUri)
                                        .centerCrop()
                                        .thumbnail(0.1f)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .into(vHolder.photoView);

                            }else {
                                // Show the no image
                                vHolder.photoView.setImageResource(R.drawable.pic_phonebook_no_image);
                            }
                            int contactType;
                            // A non-empty processedNumber gives type 1, with the status image
                            // chosen as blocked, then online for presence 1, otherwise offline. An
                            // empty or null one gives type 2.
                            if (processedNumber != null && processedNumber.length() > 0) {
                                if (PhoneBookActivity.blockedNumbers.contains(processedNumber)) {
                                    vHolder.statusIcon.setImageResource(R.drawable.ic_block);
                                } else if (presenceState == 1) {
                                    vHolder.statusIcon.setImageResource(R.drawable.online);
                                } else {
                                    vHolder.statusIcon.setImageResource(R.drawable.offline);
                                }
                                vHolder.bubbleIcon.setImageResource(R.drawable.bubbletone_number);
                                contactType = 1;

                            } else {
                                vHolder.statusIcon.setVisibility(View.GONE);
                                if (PhoneBookActivity.blockedNumbers.contains(processedNumber)) {
                                    vHolder.statusIcon.setImageResource(R.drawable.ic_block);
                                }
                                vHolder.bubbleIcon.setImageResource(R.drawable.bt_user_icon);
                                contactType = 2;
                            }

                            // The display number fills both number slots of the entry, and the
                            // other fields are empty strings.
                            final ContactEntry entry = new ContactEntry("", number, name, designation, company, number, "", "");

                            final int finalContactType = contactType;

                            // The listener gets the holder, processedNumber, the type worked out
                            // above, the number and the entry built for this row.
                            vHolder.contentLayout.setOnClickListener(new AllContactSelectListener(vHolder, processedNumber, finalContactType, number, entry));

                        } catch (Exception e) {
                            // Any failure while reading or binding this row is only logged, so the
                            // views keep whatever was set before the failure.
                            Log.e("ContactsFragment", "Error: " + e.getMessage());
                        }

                    }
                } else if (!(holder instanceof SearchViewHolder) && holder instanceof EmptyViewHolder) {
                    ((EmptyViewHolder) holder).emptyDescriptionView.setText(R.string.empty_contact_list);
                }

            } catch (Exception e) {
                // Outer guard: exceptions outside the cursor block are printed and the row is left
                // as is.
                e.printStackTrace();
            }

        }

        @Override
        public final int getItemCount() {
            try {
                // Without a query the count is the cursor's row count, or 1 for the empty-description
                // row when there is no cursor or no rows;
                // a query adds the directory search row after the rows.
                if (searchQuery == null || searchQuery.equals("")){
                    if (cursor == null) {
                        return 1;
                    }

                    if (cursor.getCount() == 0) {
                        return 1;
                    }

                    return (cursor.getCount());
                }else{
                    if (cursor == null) {
                        return 1;
                    }

                    if (cursor.getCount() == 0) {
                        return 1;
                    }
                    // For example, the query "jo" with 5 rows gives 6 items: positions 0 to 4 are
                    // contacts and position 5 is the search row.
                    return (cursor.getCount() + 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only when one of the branches above throws.
            return 0;

        }

        @Override
        public final int getItemViewType(int position) {
            // Mirrors getItemCount: without a query an absent or empty cursor gives one
            // empty-description row (10). With a query, that single row becomes the search row
            // (30).
            if (searchQuery == null || searchQuery.equals("")){
                if (cursor == null) {
                    return 10;
                }

                if (cursor.getCount() == 0) {
                    return 10;
                }

                return super.getItemViewType(position);
            }else{
                if (cursor == null) {
                    return 30;
                }

                if (cursor.getCount() == 0) {
                    return 30;
                }

                // Positions past the last cursor row are the trailing directory-search row.
                if(position >= cursor.getCount()){
                    return 30;
                }
                return super.getItemViewType(position);
            }
        }

        /**
         * Only replaces the reference and redraws the whole list; the previous cursor is not
         * closed here.
         */
        public final void swapCursor(Cursor data) {
            cursor = data;
            notifyDataSetChanged();
        }

        // View holder that contains all the fields of a contact
        public final class ContactViewHolder extends RecyclerView.ViewHolder {
            final ContactListAdapter adapter = ContactListAdapter.this;

            ImageView photoView;

            ImageView statusIcon, bubbleIcon;

            RelativeLayout contentLayout;

            LinearLayout headerLayout;

            TextView headerText, nameView, numberView, designationView, officeView;

            /**
             * Each view is looked up once per holder, so rebinding only sets values.
             */
            public ContactViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.person_name);
                numberView = (TextView) itemView.findViewById(R.id.mobile_no);
                photoView = (ImageView) itemView.findViewById(R.id.contact_person_image);
                contentLayout = (RelativeLayout) itemView.findViewById(R.id.content);
                headerLayout = (LinearLayout) itemView.findViewById(R.id.head);
                headerText = (TextView) itemView.findViewById(R.id.header);
                statusIcon = (ImageView) itemView.findViewById(R.id.contact_person_status_icon);
                bubbleIcon = (ImageView) itemView.findViewById(R.id.contact_row_bubble_icon);
                designationView = (TextView) itemView.findViewById(R.id.contact_designation);
                officeView = (TextView) itemView.findViewById(R.id.contact_office);
            }
        }

        public final class SearchViewHolder extends RecyclerView.ViewHolder {
            final ContactListAdapter adapter = ContactListAdapter.this;
            public SearchViewHolder(View itemView) {
                super(itemView);
                // The click listener is attached once at construction with this holder and its
                // adapter; onBindViewHolder does nothing for this row type.
                itemView.setOnClickListener(new AllContactDirectoryListener(this, ContactListAdapter.this));
            }
        }

        public final class EmptyViewHolder extends RecyclerView.ViewHolder {
            public TextView emptyDescriptionView;

            public EmptyViewHolder(View itemView) {
                super(itemView);

                emptyDescriptionView = (TextView) itemView.findViewById(R.id.empty_description);

            }
        }
    }
}
