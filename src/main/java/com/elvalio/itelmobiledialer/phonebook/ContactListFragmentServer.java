package com.elvalio.itelmobiledialer.phonebook;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvalio.itelmobiledialer.data.ProfilePhotos;
import com.elvalio.itelmobiledialer.data.SubscriberStatusProvider;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.ims.TypeYourPinLayout;
import com.elvalio.itelmobiledialer.testunit.TestTimerTaskManager;
import com.elvalio.itelmobiledialer.testunit.TimerType;
import com.elvalio.itelmobiledialer.wrappres.ContactImageLoader;
import com.elvalio.pbxdialer.R;

import java.util.ArrayList;

/**
 * One page of the Contacts tab over the server (directory) contacts of one ContactType, loaded by
 * ContactCursorLoader under id 115. A row opens the contact's details; its icons and the
 * long-press menu call, video call, message or toggle the favourite.
 */
public final class ContactListFragmentServer extends Fragment implements LoaderManager.LoaderCallbacks {

    /** What a picked number is used for. */
    enum ActionType {
        InstantMessage
    }

    ContactType contactType = ContactType.ALL;

    String searchText = "";

    /** The hidden-chat PIN typed in the open PIN dialog. */
    String pin = "";

    ContactCursorLoader loader;

    ContactListAdapter adapter;

    final ActionDispatcher actionDispatcher = new ActionDispatcher(this);

    private final BroadcastReceiver contactsChangeReceiver = new ContactsChangeReceiver(this);

    public static Fragment newInstance(ContactType type) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_CONTACT_TYPE", type);
        Fragment fragment = new ContactListFragmentServer();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("KEY_CONTACT_TYPE")) {
            contactType = (ContactType) getArguments().getSerializable("KEY_CONTACT_TYPE");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.phonebook_contacts_mobile, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ContactListAdapter();
        recyclerView.setAdapter(adapter);
        LoaderManager.getInstance(this).initLoader(115, null, this);
        // Contact loads and reloads are signalled on the app's signal action.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(contactsChangeReceiver,
                new IntentFilter("com.elvalio.itelmobiledialer.signal"));
        return view;
    }

    @Override
    public final void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(contactsChangeReceiver);
        LoaderManager.getInstance(this).destroyLoader(115);
        super.onDestroyView();
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        loader = new ContactCursorLoader(this, getActivity());
        return loader;
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        adapter.swapCursor((Cursor) data);
        TestTimerTaskManager.timer.stop(TimerType.CONTACTS);
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        adapter.swapCursor(null);
    }

    /**
     * Hands the action (startcall, startvideocall, startims) and the number to the dialer.
     */
    static void sendAction(ContactListFragmentServer fragment, String action, String number) {
        fragment.actionDispatcher.dispatch(action, number);
    }

    /**
     * Sends the dialer GUI intent with one extra: the action as key and the number as value.
     */
    static final class ActionDispatcher {
        private final Fragment fragment;

        ActionDispatcher(Fragment fragment) {
            this.fragment = fragment;
        }

        final void dispatch(String action, String number) {
            Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
            intent.putExtra(action, number);
            LocalBroadcastManager.getInstance(fragment.getActivity()).sendBroadcast(intent);
        }
    }

    /**
     * One row per cursor row, with a letter header where the first letter changes; view type 10
     * is the empty list.
     */
    final class ContactListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final ContactListFragmentServer host = ContactListFragmentServer.this;
        private Cursor cursor;

        @Override
        public final int getItemViewType(int position) {
            return (cursor == null || cursor.getCount() == 0) ? 10 : 0;
        }

        @Override
        public final int getItemCount() {
            return (cursor == null || cursor.getCount() == 0) ? 1 : cursor.getCount();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 10) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_empty_description, parent, false);
                return new EmptyItem(view);
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.phonebook_contact_row_mobile, parent, false);
            return new ContactListItem(view);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof EmptyItem) {
                ((EmptyItem) holder).descriptionView.setText(R.string.empty_contact_list);
                return;
            }
            // ContactRecord may leave the cursor on the previous row, so it is placed before each bind.
            if (cursor != null && cursor.moveToPosition(position)) {
                ((ContactListItem) holder).bind(new ContactRecord(cursor));
            }
        }

        final void swapCursor(Cursor cursor) {
            this.cursor = cursor;
            notifyDataSetChanged();
        }

        final class EmptyItem extends RecyclerView.ViewHolder {
            final TextView descriptionView;

            EmptyItem(View itemView) {
                super(itemView);
                descriptionView = itemView.findViewById(R.id.empty_description);
            }
        }

        /**
         * A contact row; it also builds the row's menu, number-choice and hidden-chat PIN dialogs.
         */
        final class ContactListItem extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            final ContactListAdapter parent = ContactListAdapter.this;
            final TextView nameView;
            final TextView numberView;
            final ImageView photoView;
            final View contentView;
            final View headerLayout;
            final TextView headerText;
            final ImageView statusIcon;
            ContactRecord contact;

            ContactListItem(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.person_name);
                numberView = itemView.findViewById(R.id.mobile_no);
                photoView = itemView.findViewById(R.id.contact_person_image);
                contentView = itemView.findViewById(R.id.content);
                headerLayout = itemView.findViewById(R.id.head);
                headerText = itemView.findViewById(R.id.header);
                statusIcon = itemView.findViewById(R.id.contact_person_status_icon);
                itemView.findViewById(R.id.bubbleOutLayout).setVisibility(View.GONE);
                itemView.findViewById(R.id.contact_row_bubble_icon).setVisibility(View.GONE);
                itemView.findViewById(R.id.contact_row_call_icon).setOnClickListener(this);
                itemView.findViewById(R.id.contact_row_video_icon).setOnClickListener(this);
                itemView.findViewById(R.id.contact_row_chat_icon).setOnClickListener(this);
                contentView.setOnLongClickListener(this);
            }

            final void bind(ContactRecord contact) {
                this.contact = contact;
                if (contact.showHeader && !TextUtils.isEmpty(contact.name)) {
                    headerLayout.setVisibility(View.VISIBLE);
                    headerText.setText(Character.isLetter(contact.name.charAt(0)) ? contact.name.substring(0, 1).toUpperCase() : "#");
                } else {
                    headerLayout.setVisibility(View.GONE);
                }
                nameView.setText(contact.name);
                numberView.setText(contact.actualPin);
                ContactImageLoader.loadPhoto(host.getActivity(), ProfilePhotos.getPhotoPath(host.getActivity(), contact.processedNumber), photoView);
                if (PhoneBookActivity.blockedNumbers.contains(contact.processedNumber)) {
                    statusIcon.setImageResource(R.drawable.ic_block);
                } else if (SubscriberStatusProvider.getStatus(contact.processedNumber) == SubscriberStatusProvider.PresenceStatus.Online) {
                    statusIcon.setImageResource(R.drawable.online);
                } else {
                    statusIcon.setImageResource(R.drawable.offline);
                }
                // Rebuilt on every bind so a recycled row acts on the contact it now shows.
                contentView.setOnClickListener(new ContactItemClickListener(this, contact));
            }

            @Override
            public final void onClick(View view) {
                if (contact == null) {
                    return;
                }
                int id = view.getId();
                if (id == R.id.contact_row_call_icon) {
                    sendAction(host, "startcall", contact.processedNumber);
                } else if (id == R.id.contact_row_video_icon) {
                    sendAction(host, "startvideocall", contact.processedNumber);
                } else if (id == R.id.contact_row_chat_icon) {
                    chooseNumber(ActionType.InstantMessage);
                }
            }

            @Override
            public final boolean onLongClick(View view) {
                if (contact != null) {
                    showOptions(contact);
                }
                return true;
            }

            /**
             * Menu of one contact: call, video call, message, favourite toggle and close.
             */
            private void showOptions(ContactRecord contact) {
                Dialog dialog = new Dialog(host.getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_contact_list_options);
                ((TextView) dialog.findViewById(R.id.contact_options_name)).setText(contact.name);
                dialog.findViewById(R.id.contact_options_call).setOnClickListener(new ContactOptionsCallListener(this, dialog, contact));
                dialog.findViewById(R.id.contact_options_video).setOnClickListener(new ContactOptionsVideoCallListener(this, dialog, contact));
                dialog.findViewById(R.id.contact_options_message).setOnClickListener(new SendMessageClickListener(this, dialog));
                ImageButton favouriteButton = dialog.findViewById(R.id.contact_options_favourite);
                favouriteButton.setImageResource(DataHelper.getInstance(host.getActivity()).existsInPreferences(contact.actualPin)
                        ? R.drawable.ic_favourite : R.drawable.ic_cancel_favourite);
                favouriteButton.setOnClickListener(new FavouriteClickListener(this, contact, favouriteButton, dialog));
                dialog.findViewById(R.id.contact_options_close).setOnClickListener(new DismissClickListener(this, dialog));
                dialog.show();
            }

            /**
             * Runs the action on the contact's only number, or lets the user pick one when the
             * contact has a phone number besides its processed one.
             */
            final void chooseNumber(ActionType action) {
                ArrayList<String> numbers = new ArrayList<String>();
                numbers.add(contact.processedNumber);
                if (!TextUtils.isEmpty(contact.number) && !contact.number.equals(contact.processedNumber)) {
                    numbers.add(contact.number);
                }
                if (numbers.size() == 1) {
                    performAction(numbers.get(0), action);
                    return;
                }
                new AlertDialog.Builder(host.getActivity())
                        .setTitle(contact.name)
                        .setItems(numbers.toArray(new String[0]), new ActionDialogClickListener(this, numbers, action))
                        .show();
            }

            /**
             * Opens the chat with number; a hidden chat asks for the hidden-chat PIN first.
             */
            final void performAction(String number, ActionType action) {
                Log.d("ContactListFragmentServer", "performAction " + action + " " + number);
                if (DataHelper.getInstance(host.getActivity()).isChatHidden(number, 0, "", false)) {
                    showPinDialog(number);
                } else {
                    host.actionDispatcher.dispatch("startims", number);
                }
            }

            private void showPinDialog(String number) {
                final Dialog dialog = new Dialog(host.getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_input_password_bubble);
                ((TextView) dialog.findViewById(R.id.tv_hidden_chat_body)).setText(R.string.hide_pin_remember_alert);
                TextView title = dialog.findViewById(R.id.dialog_input_password_title);
                title.setText(R.string.hidden_chat_enter_pin);
                title.setVisibility(View.VISIBLE);
                host.pin = "";
                ((TypeYourPinLayout) dialog.findViewById(R.id.type_your_pin_layout)).setPinListener(new PinChangeListener(this));
                String storedPin = host.getActivity().getSharedPreferences("PBXDialer", Context.MODE_PRIVATE)
                        .getString("pin_code_for_hide_chat", "");
                ((Button) dialog.findViewById(R.id.set_pin_button)).setOnClickListener(
                        new PinConfirmClickListener(this, storedPin.isEmpty(), storedPin, number, dialog));
                ((Button) dialog.findViewById(R.id.cancel_button)).setOnClickListener(new DismissClickListener(this, dialog));
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }
}
