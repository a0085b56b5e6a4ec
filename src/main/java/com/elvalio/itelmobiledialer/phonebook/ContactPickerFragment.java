/*
 * Lets the user pick contacts from a searchable list. The fragment reads its contact type from its
 * arguments, inflates a search box and a RecyclerView, and starts loader 120. Typing restarts that
 * loader with the new term, and each finished cursor is swapped into the adapter. Each row shows a
 * header letter, name, number, photo and status icon. A row click hands the contact to the hosting
 * activity when it implements ContactListProvider, and that activity's contact list also drives
 * each row's checkbox.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvalio.itelmobiledialer.data.ContactNames;
import com.elvalio.itelmobiledialer.data.ProfilePhotos;
import com.elvalio.itelmobiledialer.data.SubscriberStatusProvider;
import com.elvalio.itelmobiledialer.ims.chatWindow.interfaces.ContactListProvider;
import com.elvalio.itelmobiledialer.util.ImageUtil;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.pbxdialer.R;

/**
 * The loader callbacks are raw types, so loaded data arrives as Object and is cast to Cursor in
 * onLoadFinished.
 */
public final class ContactPickerFragment extends Fragment implements androidx.loader.app.LoaderManager.LoaderCallbacks {

    // contact cursor adapeter
    ContactAdapter adapter = null;

    // default contacts to load
    ContactType contactType = ContactType.APP;

    // search text
    String searchText = "";

    // the Edit text box holding the search term
    private EditText searchEditText = null;

    // listener instance
    ContactListProvider listener = null;

    // returns a new instane of this class
    public static Fragment newInstance(ContactType type) {
        // The type is stored under KEY_CONTACT_TYPE so onCreate can read it back, including after
        // the system recreates the fragment.
        Bundle args = new Bundle();
        args.putSerializable("KEY_CONTACT_TYPE", type);
        Fragment fragment = new ContactPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // builds the picker view and starts the contacts loader
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.contact_picker_layout, container, false);

        // The search box must exist before onResume and onPause run, since hideKeyboard reads its
        // window token.
        searchEditText = (EditText) rootView.findViewById(R.id.etSearch);
        searchEditText.setMaxLines(1);
        // Each non-empty edit updates searchText and restarts the loader; clearing the box does
        // not.
        searchEditText.addTextChangedListener(new SearchTextWatcher(this));
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with no cursor and an empty term, so it shows zero rows until the
        // loader delivers data.
        adapter = new ContactAdapter();

        recyclerView.setAdapter(adapter); // Set the adapter.

        // Id 120 is shared with onLoadFinished, onLoaderReset, onDestroy and SearchTextWatcher;
        // changing it in one place breaks the others.
        androidx.loader.app.LoaderManager.getInstance(this).initLoader(120, null, this);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This runs before onCreateView, so contactType and listener are set before the loader
        // first queries.
        super.onCreate(savedInstanceState);

        // get the contact type passed to this activity.
        if (getArguments() != null && getArguments().containsKey("KEY_CONTACT_TYPE"))
            contactType = (ContactType) getArguments().getSerializable("KEY_CONTACT_TYPE");

        // check if the hosting activity implements ContactListProvider
        if (getActivity() instanceof ContactListProvider)
            listener = (ContactListProvider) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard is hidden on both resume and pause so it is not left open over the list.
        hideKeyboard();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying loader 120 stops further loads and callbacks once the fragment is gone.
        androidx.loader.app.LoaderManager.getInstance(this).destroyLoader(120);
    }

    /**
     * Binds the current cursor to rows. View type 10 marks the empty-description row, and every
     * other type uses the contact row layout.
     */
    public final class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Null until the loader finishes, and set back to null on reset or when the query gave no
         * cursor.
         */
        private Cursor cursor;

        // the hosting fragment
        final ContactPickerFragment host = ContactPickerFragment.this;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 10 comes from getItemViewType when the cursor is null, closed or empty.
            if (viewType == 10) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_empty_description, parent, false);

                return new EmptyViewHolder(view);
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_picker_single_item, parent, false);

            return new ContactViewHolder(view);
        }

        /**
         * Holds the single row that shows the empty-list message.
         */
        public final class EmptyViewHolder extends RecyclerView.ViewHolder {

            public TextView emptyDescription;

            public EmptyViewHolder(View v) {
                super(v);
                emptyDescription = (TextView) v.findViewById(R.id.empty_description);
            }
        }

        /**
         * Caches the row's views, including the checkbox that mirrors the host's selected
         * contacts.
         */
        public final class ContactViewHolder extends RecyclerView.ViewHolder {
            TextView nameView, numberView;
            ImageView photoView, statusIcon;
            View contentView, headerLayout;
            TextView headerView;
            CheckBox checkBox;

            // the adapter that created this holder
            final ContactAdapter parent = ContactAdapter.this;

            public ContactViewHolder(View v) {
                super(v);
                nameView = (TextView) v.findViewById(R.id.person_name);
                numberView = (TextView) v.findViewById(R.id.mobile_no);
                photoView = (ImageView) v.findViewById(R.id.contact_person_image);
                contentView = v.findViewById(R.id.content);
                headerLayout = v.findViewById(R.id.head);
                headerView = (TextView) v.findViewById(R.id.header);
                statusIcon = (ImageView) v.findViewById(R.id.contact_person_status_icon);
                checkBox = (CheckBox) v.findViewById(R.id.cb);
            }
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            try {
                if (holder instanceof ContactViewHolder) {
                    final ContactViewHolder viewHolder = (ContactViewHolder) holder;
                    // With no cursor nothing is bound, so a recycled row keeps its previous
                    // content.
                    if (viewHolder.parent.cursor != null) {
                        try {
                            // move cursor to the item position
                            viewHolder.parent.cursor.moveToPosition(viewHolder.getAdapterPosition());
                            // ContactRecord reads the row the cursor was just moved to, so the
                            // move must come first.
                            ContactRecord contactRecord = new ContactRecord(viewHolder.parent.cursor);
                            // set alpha header
                            if (contactRecord.showHeader) {
                                viewHolder.headerLayout.setVisibility(View.VISIBLE);
                                // Example: a name "maria" gives the header "M", while an empty
                                // name or one starting with "9" gives "#".
                                if (contactRecord.name.length() > 0 && Character.isLetter(contactRecord.name.charAt(0)))
                                    viewHolder.headerView.setText(contactRecord.name.substring(0, 1).toUpperCase());
                                else
                                    viewHolder.headerView.setText("#");
                            } else
                                viewHolder.headerLayout.setVisibility(View.GONE);

                            // set the name and number
                            viewHolder.numberView.setText(contactRecord.actualPin);
                            // The shown name comes from ContactNames by processed number, not from
                            // the record's own name field.
                            viewHolder.nameView.setText(ContactNames.getDisplayName(contactRecord.processedNumber));

                            // set photo path of a contact
                            String photoPath = ProfilePhotos.getPhotoPathByNumber(contactRecord.processedNumber);

                            ImageUtil.loadImage(viewHolder.parent.getFragment().getActivity(),
                                    photoPath, viewHolder.photoView, com.elvalio.pbxdialer.R.drawable.pic_phonebook_no_image);

                            // For subscribers, blocked status wins over presence: a blocked number
                            // shows the block icon even when it is online.
                            if (contactRecord.subscriber) {
                                viewHolder.statusIcon.setVisibility(View.VISIBLE);
                                if (PhoneBookActivity.blockedNumbers.contains(contactRecord.processedNumber)) {
                                    viewHolder.statusIcon.setImageResource(R.drawable.ic_block);
                                } else if (SubscriberStatusProvider.getPresenceStatus(contactRecord.processedNumber) == SubscriberStatusProvider.PresenceStatus.Online) {
                                    viewHolder.statusIcon.setImageResource(R.drawable.online);
                                } else {
                                    viewHolder.statusIcon.setImageResource(R.drawable.offline);
                                }
                            } else {
                                viewHolder.statusIcon.setVisibility(View.GONE);
                                if (PhoneBookActivity.blockedNumbers.contains(contactRecord.processedNumber)) {
                                    viewHolder.statusIcon.setImageResource(R.drawable.ic_block);
                                }
                            }

                            // set the clickListener to the entire row
                            viewHolder.contentView.setOnClickListener(new PickContactClickListener(viewHolder, contactRecord));

                            // The checkbox shows whether the host's contact list contains this
                            // record, compared by ContactRecord's equals; without a host it keeps
                            // the state the recycled row had.
                            if (viewHolder.parent.getFragment().listener != null)
                                viewHolder.checkBox.setChecked(viewHolder.parent.getFragment().listener.getContacts().contains(contactRecord));
                        } catch (Exception e) {
                            // A failure is logged with the exception message and leaves the row
                            // partly bound.
                            Log.e("ContactsFragment", "Error: " + e.getMessage());
                        }
                    }
                } else if (holder instanceof EmptyViewHolder) {
                    ((EmptyViewHolder) holder).emptyDescription.setText(R.string.empty_contact_list);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // item count; an empty search result reserves one row for the empty description
        @Override
        public int getItemCount() {
            // Example: a 5-row cursor gives 5 rows with or without a term. An empty or null
            // cursor gives 0 or 1.
            try {
                if (searchText == null || searchText.equals("")) {
                    if (cursor == null) {
                        return 0;
                    } else if (cursor.getCount() == 0) {
                        return 0;
                    }
                    return cursor.getCount();
                } else {
                    if (cursor == null) {
                        return 1;
                    } else if (cursor.getCount() == 0) {
                        return 1;
                    }
                    return cursor.getCount();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Reached only if reading the cursor throws, and the list then shows no rows.
            return 0;
        }

        // view type 10 shows the empty description
        @Override
        public int getItemViewType(int position) {
            // A closed cursor is treated like a missing one so no row reads from it. Example: a
            // null cursor with the term "ab" gives getItemCount 1 and type 10, which is the empty
            // message.
            if (cursor == null || cursor.isClosed()) {
                return 10;
            } else if (cursor.getCount() == 0) {
                return 10;
            }
            // Every other position uses the default type 0, which is the contact row.
            return super.getItemViewType(position);
        }

        /**
         * method to swap the cursor and refresh the view
         */
        public void swapCursor(Cursor newCursor) {
            ToastUtil.log("swapCursor");
            cursor = newCursor;
            // refresh the list
            this.notifyDataSetChanged();
        }

        /**
         * Used by the holders to reach the fragment's activity and listener.
         */
        private ContactPickerFragment getFragment() {
            return ContactPickerFragment.this;
        }
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader loader, Object data) {
        // The cast assumes loader 120's cursor, and the id check keeps any other loader from
        // touching the adapter.
        Cursor cursor = (Cursor) data;
        if (loader.getId() == 120)
            adapter.swapCursor(cursor);
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Every id gets the same picker loader, which reads contactType and searchText from this
        // fragment each time it loads.
        return new ContactPickerCursorLoader(this, getActivity());
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader loader) {
        // On reset the adapter drops its cursor so no row reads from data the loader is releasing.
        if (loader.getId() == 120)
            adapter.swapCursor(null);
    }

    /**
     * hide the keyboard if visible
     */
    private void hideKeyboard() {
        // Needs an attached activity and a created search box; onResume and onPause only call it
        // after onCreateView.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }
}
