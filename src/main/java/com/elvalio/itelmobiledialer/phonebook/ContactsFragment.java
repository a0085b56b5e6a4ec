/*
 * Shows a list of contacts in a RecyclerView fed by a ContactsLoader under loader id 114.
 * onCreateView builds the adapter and starts the loader, onLoadFinished swaps the resulting cursor
 * into the adapter, and onLoaderReset and onDestroy release it. The contact type comes from the
 * arguments written by newInstance and, together with searchText, chooses the query ContactsLoader
 * runs. ContactsAdapter turns each cursor row into a ContactRecord and wires that row's listeners
 * for details, calls, video, paid calls and long press. When searchText is non-empty, the adapter
 * adds a directory search row after the contacts.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvalio.itelmobiledialer.data.ProfilePhotos;
import com.elvalio.itelmobiledialer.data.SubscriberStatusProvider;
import com.elvalio.itelmobiledialer.testunit.TestTimerTaskManager;
import com.elvalio.itelmobiledialer.testunit.TimerType;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.itelmobiledialer.util.DialogHelper;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.itelmobiledialer.wrappres.ContactImageLoader;
import com.elvalio.pbxdialer.R;

public final class ContactsFragment extends androidx.fragment.app.Fragment implements androidx.loader.app.LoaderManager.LoaderCallbacks {
    /**
     * Defaults to APP when no argument overrides it; ContactsLoader reads it from its background
     * thread to pick the query.
     */
    ContactType contactType;

    ContactsAdapter adapter;

    /**
     * Starts empty, so the directory search row is absent; getItemCount and getItemViewType treat
     * null the same as empty.
     */
    String searchText;

    DialogHelper helper;

    public ContactsFragment() {
        contactType = ContactType.APP;
        adapter = null;
        searchText = "";
    }

    @Override
    public final void onLoadFinished(androidx.loader.content.Loader loader, Object object) {
        // The cursor may be null when the loader's query failed; swapping it in leaves the list
        // with no contact rows.
        Cursor cursor = (Cursor) object;
        ToastUtil.debug("onLoadFinished");
        // Only a loader whose getId() is 114 feeds the adapter. The CONTACTS timer started in
        // ContactsLoader stops for every loader.
        if (loader.getId() == 114) {
            adapter.swapCursor(cursor);
        }

        TestTimerTaskManager.timer.stop(TimerType.CONTACTS);
    }

    public static Fragment newInstance(ContactType type) {
        Bundle bundle = new Bundle();
        // Stored as Serializable under KEY_CONTACT_TYPE; onCreate(Bundle) reads it back under the
        // same key.
        bundle.putSerializable("KEY_CONTACT_TYPE", type);
        Fragment fragment = new ContactsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // The adapter is created before initLoader, because onLoadFinished and onLoaderReset swap
        // cursors into it and would fail on a null adapter.
        View view = layoutInflater.inflate(R.layout.phonebook_contacts_mobile, viewGroup, false);
        helper = new DialogHelper(getActivity());
        RecyclerView mRecyclerView = view.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ContactsFragment.ContactsAdapter();
        mRecyclerView.setAdapter(adapter);
        // initLoader reuses an existing loader with id 114, so a recreated view gets the current
        // data in its new adapter without starting a second query.
        androidx.loader.app.LoaderManager.getInstance(this).initLoader(114, null, this);
        return view;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("KEY_CONTACT_TYPE")) {
            contactType = (ContactType) getArguments().getSerializable("KEY_CONTACT_TYPE");
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Destroying the loader also runs onLoaderReset when data was delivered, which detaches
        // the cursor from the adapter.
        androidx.loader.app.LoaderManager.getInstance(this).destroyLoader(114);
    }

    @Override
    public final androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored, so any id requested through this fragment yields a
        // ContactsLoader bound to it.
        return new ContactsLoader(this, getActivity());
    }

    @Override
    public final void onLoaderReset(androidx.loader.content.Loader loader) {
        if (loader.getId() == 114) {
            // Gives the adapter a null cursor so it stops reading rows; getItemCount() then returns 0,
            // or 1 when search text is set.
            adapter.swapCursor((Cursor) null);
        }
    }

    /**
     * Broadcasts a single key/value extra under the dialer GUI action through
     * LocalBroadcastManager; the fragment must be attached, because its activity supplies the
     * context.
     */
    static void performAction(ContactsFragment fragment, String key, String value) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(key, value);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(fragment.getActivity()).sendBroadcast(intent);
    }

    /**
     * Adapter positions map one-to-one onto cursor positions; with search text set, one extra
     * position after the last row holds the directory search row.
     */
    public final class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        final ContactsFragment fragment = ContactsFragment.this;

        private Cursor cursor;

        // View type 10 is the empty list, 30 the directory search row
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 10) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_empty_description, parent, false);
                return new EmptyViewHolder(view);
            } else if (viewType == 30) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.phonebook_directory_search_layout, parent, false);
                return new DirectorySearchViewHolder(view);
            } else {
                // Any other type, including the 0 that super.getItemViewType returns for ordinary
                // rows, gets a contact row.
                Log.v("onCreateViewHolder", "NORMAL_VIEW");
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.phonebook_contact_row_mobile, parent, false);
                return new ContactViewHolder(view);
            }


        }

        /**
         * Caches the row's views once per inflated layout; the adapter reference lets the click
         * listeners reach the fragment and its activity.
         */
        public final class ContactViewHolder extends RecyclerView.ViewHolder {
            final ContactsAdapter adapter = ContactsAdapter.this;
            TextView nameView;
            TextView numberView;
            ImageView photoView;
            View contentView;
            View headerLayout;
            TextView headerText;
            ImageView statusIcon;
            View bubbleLayout, bubbleOutLayout;
            ImageView callIcon, videoIcon, chatIcon, bubbleIcon;
            TextView callOutText;
            public ContactViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.person_name);
                numberView = itemView.findViewById(R.id.mobile_no);
                photoView = itemView.findViewById(R.id.contact_person_image);
                contentView = itemView.findViewById(R.id.content);
                headerLayout = itemView.findViewById(R.id.head);
                headerText = itemView.findViewById(R.id.header);
                statusIcon = itemView.findViewById(R.id.contact_person_status_icon);
                bubbleLayout = itemView.findViewById(R.id.bubbleLayout);
                bubbleOutLayout = itemView.findViewById(R.id.bubbleOutLayout);
                callIcon = itemView.findViewById(R.id.contact_row_call_icon);
                videoIcon = itemView.findViewById(R.id.contact_row_video_icon);
                chatIcon = itemView.findViewById(R.id.contact_row_chat_icon);
                bubbleIcon = itemView.findViewById(R.id.contact_row_bubble_icon);
                callOutText = itemView.findViewById(R.id.tv_call_out);
            }
        }

        public final class EmptyViewHolder extends RecyclerView.ViewHolder {
            public TextView descriptionView;

            public EmptyViewHolder(View itemView) {
                super(itemView);
                descriptionView = itemView.findViewById(R.id.empty_description);
            }
        }

        public final class DirectorySearchViewHolder extends RecyclerView.ViewHolder {
            final ContactsAdapter adapter = ContactsAdapter.this;

            public DirectorySearchViewHolder(View itemView) {
                super(itemView);
                // The listener is attached once when the holder is created, because this row
                // carries no per-position data; the search text is read at tap time.
                itemView.setOnClickListener(new DirectorySearchClickListener(this, ContactsAdapter.this));
            }
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            try {
                if (holder instanceof ContactViewHolder) {
                    ContactViewHolder contactHolder = (ContactViewHolder) holder;
                    if (contactHolder.adapter.cursor != null) {
                        try {

                            // The holder's adapter position is used instead of the position
                            // argument. ContactRecord then reads that row and may move the cursor
                            // while it checks the previous row.
                            contactHolder.adapter.cursor.moveToPosition(contactHolder.getAdapterPosition());


                            ContactRecord contact = new ContactRecord(contactHolder.adapter.cursor);
                            if (contact.showHeader) {
                                contactHolder.headerLayout.setVisibility(View.VISIBLE);

                                // An empty name gets the "#" header.
                                if (contact.name.length() > 0 && Character.isLetter(contact.name.charAt(0))) {
                                    contactHolder.headerText.setText(contact.name.substring(0, 1).toUpperCase());
                                } else {
                                    contactHolder.headerText.setText("#");
                                }
                            } else {
                                contactHolder.headerLayout.setVisibility(View.GONE);
                            }

                            contactHolder.numberView.setText(contact.actualPin);
                            contactHolder.nameView.setText(contact.name);
                            // The photo is looked up by processedNumber, the same key used for the
                            // blocked and presence checks below.
                            String photoPath = ProfilePhotos.getPhotoPath(contactHolder.adapter.getFragment().getActivity(), contact.processedNumber);

                            ContactImageLoader.loadPhoto(contactHolder.adapter.getFragment().getActivity(), photoPath, contactHolder.photoView);
                            if (contact.subscriber) {
                                contactHolder.bubbleOutLayout.setVisibility(View.GONE);
                                contactHolder.bubbleLayout.setVisibility(View.VISIBLE);
                                contactHolder.statusIcon.setVisibility(View.VISIBLE);
                                // A blocked number takes precedence over presence, so a blocked
                                // contact that is online still shows the block icon.
                                boolean isBlocked = PhoneBookActivity.blockedNumbers.contains(contact.processedNumber);

                                if (isBlocked) {
                                    contactHolder.statusIcon.setImageResource(R.drawable.ic_block);
                                } else if (SubscriberStatusProvider.getStatus(contact.processedNumber) == SubscriberStatusProvider.PresenceStatus.Online) {
                                    contactHolder.statusIcon.setImageResource(R.drawable.online);
                                } else {
                                    contactHolder.statusIcon.setImageResource(R.drawable.offline);
                                }
                            } else {
                                contactHolder.bubbleLayout.setVisibility(View.GONE);
                                // The paid-call bubble is hidden when the processed number, once
                                // underscores are mapped back, looks like an email address. The
                                // status icon appears only to mark a blocked number.
                                String underscoreToAtSign = DialerUtils.underscoreToAtSign(contact.processedNumber);
                                if (DialerUtils.isEmailAddress(underscoreToAtSign)) {
                                    contactHolder.bubbleOutLayout.setVisibility(View.GONE);
                                } else {
                                    contactHolder.bubbleOutLayout.setVisibility(View.VISIBLE);
                                }
                                contactHolder.statusIcon.setVisibility(View.GONE);
                                boolean isBlocked = PhoneBookActivity.blockedNumbers.contains(contact.processedNumber);
                                if (isBlocked) {
                                    ImageView statusIcon = contactHolder.statusIcon;
                                    statusIcon.setImageResource(R.drawable.ic_block);
                                    statusIcon.setVisibility(View.VISIBLE);
                                }
                            }

                            // Listeners are created anew on every bind, because a recycled holder
                            // must act on the contact now bound to it rather than the one it
                            // showed before.
                            contactHolder.contentView.setOnClickListener(new ContactRowDetailsClickListener(contactHolder, contact));
                            contactHolder.callIcon.setOnClickListener(new StartCallClickListener(contactHolder, contact));
                            contactHolder.videoIcon.setOnClickListener(new StartVideoCallClickListener(contactHolder, contact));
                            contactHolder.chatIcon.setOnClickListener(new NoOpClickListener(contactHolder));
                            contactHolder.bubbleIcon.setOnClickListener(new StartPaidCallClickListener(contactHolder, contact));
                            contactHolder.callOutText.setOnClickListener(new StartPaidCallAltClickListener(contactHolder, contact));
                            contactHolder.contentView.setOnLongClickListener(new ContactLongClickListener(contactHolder, contact));
                        } catch (Exception e) {
                            Log.e("ContactsFragment", "Error: " + e.getMessage());
                        }
                    }
                } else if (!(holder instanceof DirectorySearchViewHolder) && holder instanceof EmptyViewHolder) {
                    ((EmptyViewHolder) holder).descriptionView.setText(R.string.empty_contact_list);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public final int getItemCount() {
            try {
                if (searchText != null && !searchText.equals("")) {

                    if (cursor == null) {
                        return 1;
                    } else {
                        if (cursor.getCount() == 0) {
                            return 1;
                        } else {

                            return cursor.getCount() + 1;
                        }

                    }
                } else {
                    if (cursor == null) {
                        return 0;
                    } else {

                        if (cursor.getCount() == 0) {
                            return 0;
                        } else {
                            return cursor.getCount();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public final int getItemViewType(int position) {


            if (searchText != null && !searchText.equals("")) {

                if (cursor == null) {
                    return 30;
                } else {
                    if (cursor.getCount() == 0) {
                        return 30;
                    } else {

                        if (position >= cursor.getCount()) {
                            return 30;
                        } else {
                            return super.getItemViewType(position);
                        }

                    }
                }
            } else {
                if (cursor == null) {
                    return 10;
                } else {

                    if (cursor.getCount() == 0) {
                        return 10;
                    } else {
                        return super.getItemViewType(position);
                    }
                }
            }
        }

        /**
         * notifyDataSetChanged rebinds every visible row, because no per-row change set is
         * computed between the old and new cursors.
         */
        public final void swapCursor(Cursor cursor) {
            ToastUtil.debug("swapCursor");
            this.cursor = cursor;
            notifyDataSetChanged();
        }

        /**
         * Holders and listeners use this to reach the enclosing fragment's activity, context and
         * searchText.
         */
        ContactsFragment getFragment() {
            return ContactsFragment.this;
        }
    }

}
