/*
 * Lets the user, during a call, pick a contact from a searchable list or type a number on a
 * dialpad, then broadcasts a transfer or add request for the current call and closes. onCreate
 * reads the intent extras, registers a local broadcast receiver and starts contact loader 0.
 * Search edits restart that loader, and onLoadFinished hands each new cursor to the inner
 * RecyclerView adapter, which binds one row per contact or a single empty-state row. Dialpad keys
 * build the number in numberView, and finishWithNumber sends the chosen number with the call id
 * before finishing. The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvalio.itelmobiledialer.customview.NumberView;
import com.elvalio.itelmobiledialer.data.SubscriberStatusProvider;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookActivity;
import com.elvalio.itelmobiledialer.profile.ProfileManager;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.ToneHelper;
import com.elvalio.pbxdialer.R;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/**
 * Serves as its own loader callback; only loader id 0 is handled, and its cursor feeds the member
 * list adapter.
 */
public class CallProgressingContactPickerActivity extends BaseActivity implements androidx.loader.app.LoaderManager.LoaderCallbacks {
    RelativeLayout contactListContainer;
    LinearLayout dialpadContainer;
    /**
     * Set from the "call_transfer" extra; finishWithNumber uses it to choose between a transfer
     * and an add request.
     */
    private boolean callTransfer;
    private boolean callAdd;
    /**
     * Read from "multiple_selection", defaulting to true, and passed to the adapter as its
     * selectable flag.
     */
    private boolean multipleSelection;
    EditText searchText;
    /**
     * Last non-empty search text, or null when the box is empty; SearchTextWatcher compares
     * against it and the adapter's getItemCount reads it.
     */
    String searchFilter;
    NumberView numberView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Empty string from the constructor, then replaced in onCreate by the "callID" extra, which is
     * null if the intent lacks it.
     */
    String callId;
    Button dialpadButton;
    Button closeButton;
    ImageButton addContactButton;
    ImageButton deleteButton;
    TextView cancelText;
    TextView doneText;
    TextView callDurationText;
    private RecyclerView memberList = null;
    private CallMemberAdapter adapter = null;
    private BroadcastReceiver callReceiver;
    ToneHelper tonePlayer;
    String savedNumber;
    String pendingNumber;
    /**
     * Written by showClipboardTooltip with the field's selection end when there is nothing to
     * paste.
     */
    int selectionPosition;

    /**
     * Static entry points that take the activity explicitly, so helper listeners can reach
     * playTone, which is private, and appendNumber.
     */
    static void playZeroTone(CallProgressingContactPickerActivity activity) {
        activity.playTone(0);
    }

    static void appendToNumber(CallProgressingContactPickerActivity activity, String number) {
        activity.appendNumber(number);
    }

    @Override
    public final void onLoadFinished(androidx.loader.content.Loader loader, Object data) {
        // Only loader 0 exists here; its cursor replaces the adapter's data and refreshes the
        // whole list.
        Cursor cursor = (Cursor) data;
        switch (loader.getId()) {
            case 0:
                adapter.setCursor(cursor);
                break;
        }
    }

    public CallProgressingContactPickerActivity() {
        callId = "";
        // Built in the constructor, so the same receiver instance is registered in onCreate and
        // unregistered in onDestroy.
        callReceiver = new CallProgressingReceiver(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_progressing_contact_picker);
        // Keeps the soft keyboard hidden; digits come from the on-screen dialpad instead.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        multipleSelection = getIntent().getBooleanExtra("multiple_selection", true);
        callTransfer = getIntent().getBooleanExtra("call_transfer", false);
        callAdd = getIntent().getBooleanExtra("call_add", false);
        callId = getIntent().getStringExtra("callID");
        IntentFilter filter = new IntentFilter();
        filter.addAction("CALL_PROGRESSING_PAGE_FINISH_INTENT");
        filter.addAction("com.elvalio.dialer.broadcastfromdialer");
        // Local broadcasts stay inside this process; this registration must be paired with the
        // unregister in onDestroy.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(callReceiver, filter);
        contactListContainer = this.findViewById(R.id.contact_list_container);
        dialpadContainer = this.findViewById(R.id.dialpad_container);
        dialpadButton = (Button) findViewById(R.id.dialpad_button);
        dialpadButton.setOnClickListener(new ShowDialpadClickListener(this));
        closeButton = (Button) findViewById(R.id.button_close);
        closeButton.setOnClickListener(new ActivityToggleBackListener(this));
        addContactButton = (ImageButton) this.findViewById(R.id.add_contact);
        addContactButton.setVisibility(View.GONE);
        cancelText = (TextView) findViewById(R.id.cancel);
        cancelText.setOnClickListener(new ActivityCloseListener(this));
        doneText = (TextView) findViewById(R.id.done);
        doneText.setOnClickListener(new ActivityCallButtonListener(this));
        searchText = (EditText) findViewById(R.id.searchText);
        searchText.addTextChangedListener(new SearchTextWatcher());
        memberList = (RecyclerView) findViewById(R.id.member_list);
        layoutManager = new LinearLayoutManager(this);
        memberList.setLayoutManager(layoutManager);
        adapter = new CallMemberAdapter(multipleSelection);
        memberList.setAdapter(adapter);
        // Starts loader 0 with this activity as callback; onCreateLoader builds it and results
        // arrive in onLoadFinished.
        androidx.loader.app.LoaderManager.getInstance(this).initLoader(0, null, this);
        numberView = (NumberView) findViewById(R.id.tvNumber);
        numberView.addTextChangedListener(new ContactSearchWatcher(this));
        // The custom selection action mode callback is set only on API 11 and above.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            numberView.setCustomSelectionActionModeCallback(new ContactPickerActionModeCallback(this));
        }
        numberView.setLongClickable(true);
        numberView.setOnLongClickListener(new ContactLongClickListener(this));
        deleteButton = (ImageButton) this.findViewById(R.id.delete);
        // Hidden until a digit is typed: appendNumber shows it and deleteLastDigit hides it again
        // once the field is empty.
        deleteButton.setVisibility(View.GONE);
        deleteButton.setOnLongClickListener(new ClearInputLongClickListener(this));
        tonePlayer = new ToneHelper();
        // Long presses on the 0 key go to a separate listener rather than onClick.
        findViewById(R.id.button_0).setLongClickable(true);
        findViewById(R.id.button_0).setOnLongClickListener(new PlusKeyLongClickListener(this));
        callDurationText = (TextView) findViewById(R.id.tv_call_duration);
        callDurationText.setOnClickListener(new FinishClickListener(this));
    }

    public void onBackPressed() {
        // When the dialpad is open, Back returns to the contact list instead of leaving the
        // screen; a second Back then exits.
        if (dialpadContainer.getVisibility() == View.VISIBLE) {
            dialpadContainer.setVisibility(View.GONE);
            contactListContainer.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(callReceiver);
    }

    @Override
    public final androidx.loader.content.Loader<Cursor> onCreateLoader(int i, Bundle args) {
        return new ContactListCursorLoader(this, this);
    }

    @Override
    public final void onLoaderReset(androidx.loader.content.Loader loader) {
        switch (loader.getId()) {
            // Drops the cursor so the adapter stops reading it; with a null cursor the list shows
            // one empty row under a filter and nothing otherwise.
            case 0:
                adapter.setCursor(null);
                break;
        }
    }

    /**
     * Each digit, star or hash key plays its tone, replaces any fully selected text and appends
     * its character. For example, with "123" entirely selected, pressing 4 leaves "4". Every path
     * ends by refocusing the number field.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_0:
                playTone(0);
                clearIfAllSelected();
                appendNumber("0");
                break;
            case R.id.button_1:
                playTone(1);
                clearIfAllSelected();
                appendNumber("1");
                break;
            case R.id.button_2:
                playTone(2);
                clearIfAllSelected();
                appendNumber("2");
                break;
            case R.id.button_3:
                playTone(3);
                clearIfAllSelected();
                appendNumber("3");
                break;
            case R.id.button_4:
                playTone(4);
                clearIfAllSelected();
                appendNumber("4");
                break;
            case R.id.button_5:
                playTone(5);
                clearIfAllSelected();
                appendNumber("5");
                break;
            case R.id.button_6:
                playTone(6);
                clearIfAllSelected();
                appendNumber("6");
                break;
            case R.id.button_7:
                playTone(7);
                clearIfAllSelected();
                appendNumber("7");
                break;
            case R.id.button_8:
                playTone(8);
                clearIfAllSelected();
                appendNumber("8");
                break;
            case R.id.button_9:
                playTone(9);
                clearIfAllSelected();
                appendNumber("9");
                break;
            case R.id.button_hash:
                playTone(11);
                clearIfAllSelected();
                appendNumber("#");
                break;
            case R.id.button_star:
                playTone(10);
                clearIfAllSelected();
                appendNumber("*");
                break;
            case R.id.delete:
                deleteLastDigit();
                break;
            case R.id.call:
                // The call key does nothing while the field is empty, but focus is still requested
                // below.
                if (numberView.getText() == null || numberView.getText().toString().length() <= 0) {
                    break;
                }
                finishWithNumber(getNumber());
                break;
        }
        numberView.requestFocus();
    }

    private void playTone(int tone) {
        tonePlayer.playTone(tone);
    }

    /**
     * Moves the caret to the end so later insertions append; synchronized like the other number
     * accessors.
     */
    public final synchronized void setNumber(String number) {
        numberView.setText(number);
        numberView.setSelection(number.length());
    }

    /**
     * Hides the delete button once the last character is gone, mirroring appendNumber.
     */
    synchronized void deleteLastDigit() {
        numberView.deleteChar();
        if (numberView.length() == 0)
            deleteButton.setVisibility(View.GONE);
    }

    private synchronized String getNumber() {
        return numberView.getText().toString();
    }

    synchronized void appendNumber(String num) {
        numberView.insertText(num);
        if (deleteButton.getVisibility() != View.VISIBLE) {
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears only when a non-empty selection covers the whole text. With length 5, a selection of
     * 0..5 clears it, while 1..5 or a bare caret does not, and empty text never matches because
     * start equals end.
     */
    final void clearIfAllSelected() {
        final int length = numberView.getText().length();
        final int selectionStart = numberView.getSelectionStart();
        final int selectionEnd = numberView.getSelectionEnd();
        if (selectionStart == 0 && selectionEnd == length && selectionStart != selectionEnd)
            numberView.setText("");
    }

    /**
     * A null number skips the broadcast, but the activity still finishes.
     */
    final void finishWithNumber(String number) {
        if (number != null) {
            if (callTransfer) {
                // "transfercall" when the flag is set, otherwise "addcall"; the number travels
                // under that key.
                broadcastCallAction("transfercall", number, callId);
            } else {
                broadcastCallAction("addcall", number, callId);
            }
        }
        finish();
    }

    /**
     * The action name becomes the extra key carrying the number, so a listener tells transfer from
     * add by which key is present; the call id goes under "callID".
     */
    private void broadcastCallAction(String action, String actionData, String call_id) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(action, actionData);
        intent.putExtra("callID", call_id);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // Shows the copy / paste / select-all tooltip next to the number field.
    static boolean showClipboardTooltip(CallProgressingContactPickerActivity activity, View anchor, EditText text, Context context) {
        // Stays empty unless the clipboard holds text, which decides whether paste is enabled
        // below.
        String clipText = "";
        // Below API 11 the legacy text clipboard is read; otherwise the first item of the primary
        // clip is used, with the clip and its text both null-checked.
        if (Build.VERSION.SDK_INT < 11) {
            clipText = ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
        } else {
            ClipData primaryClip = ((android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                    .getPrimaryClip();
            if (primaryClip != null) {
                CharSequence clipItemText = primaryClip.getItemAt(0).getText();
                if (clipItemText != null) {
                    clipText = clipItemText.toString();
                }
            }
        }
        // With nothing to copy and nothing to paste, no popup is shown; both paths return true.
        if (text.getText().length() == 0 && clipText.length() == 0) {
            return true;
        }
        PopupWindow popup = new PopupWindow(context);
        View tooltip = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.tooltip_layout, null);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setContentView(tooltip);
        popup.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
        // Measuring with wrap-content before showing gives the tooltip width needed to centre it.
        tooltip.measure(-2, -2);
        tooltip.getMeasuredHeight();
        int measuredWidth = tooltip.getMeasuredWidth();
        // Centred on the anchor and placed 20 px below its vertical middle. For an anchor at
        // x=100, width 300, top 500, height 100 and a 200-wide tooltip, x = 250 - 100 = 150 and y
        // = 600 - (50 - 20) = 570.
        popup.showAtLocation(anchor, 0, anchorRect.centerX() - measuredWidth / 2, anchorRect.bottom - (anchorRect.height() / 2 - 20));
        // Text length is captured once at show time and passed to the button listeners; later
        // edits don't update it.
        int length = text.getText().length();
        ((Button) tooltip.findViewById(R.id.copy_button))
                .setOnClickListener(new CopyTextClickListener(activity, length, text, context, popup));
        Button pasteButton = (Button) tooltip.findViewById(R.id.paste_button);
        // Paste is enabled only when the clipboard had text; otherwise only the current selection
        // end is saved on the activity.
        if (clipText.length() > 0) {
            pasteButton.setEnabled(true);
            pasteButton.setOnClickListener(new PasteTextClickListener(activity, context, popup, text, length));
        } else {
            pasteButton.setEnabled(false);
            activity.selectionPosition = text.getSelectionEnd();
        }
        ((Button) tooltip.findViewById(R.id.select_all_button))
                .setOnClickListener(new SelectAllClickListener(activity, length, text, popup));
        popup.setOnDismissListener(new PopupDismissListener(activity, text));
        return true;
    }

    /**
     * Restarts the contact loader only when the normalized search text actually changes, avoiding
     * redundant queries.
     */
    private final class SearchTextWatcher implements TextWatcher {
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            String filter = searchText.getText().toString();
            // Empty text becomes null, so clearing the box counts as a change from "a" to null.
            if (TextUtils.isEmpty(filter))
                filter = null;
            // True when at least one side is non-null and they differ. For example, null to "a"
            // restarts, "a" to "a" does not, and null to null does not.
            if ((searchFilter != null || filter != null)
                    && (searchFilter == null || !searchFilter.equals(filter))) {
                searchFilter = filter;
                androidx.loader.app.LoaderManager.getInstance(CallProgressingContactPickerActivity.this).restartLoader(0, null, CallProgressingContactPickerActivity.this);
            }
        }

        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public final void afterTextChanged(Editable s) {
        }

        private SearchTextWatcher() {
            super();
        }
    }

    /**
     * Binds the loader cursor to contact rows, or to one empty-state row when there is a filter
     * but no match.
     */
    final class CallMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Cursor cursor;
        /**
         * Starts at -1; selectedIds is keyed by the row's "_id" column and drives each checkbox's
         * checked state.
         */
        long lastItemId;
        HashMap<Long, Boolean> selectedIds;
        boolean selectable;
        final CallProgressingContactPickerActivity activity = CallProgressingContactPickerActivity.this;

        public CallMemberAdapter(boolean select) {
            lastItemId = -1l;
            selectedIds = new HashMap<>();
            selectable = select;
        }

        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 10, returned by getItemViewType when there are no rows, inflates the empty
            // description layout; any other type gets a contact row.
            if (viewType == 10) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_empty_description, parent, false);
                return new EmptyViewHolder(v);
            } else {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.call_progressing_contact_member_row, parent, false);
                return new MemberViewHolder(v);
            }
        }

        /**
         * Moves the cursor to the holder's adapter position and reads columns by name. Any failure
         * on a row is logged and leaves that row partly bound rather than crashing the list.
         */
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            try {
                if (holder instanceof MemberViewHolder) {
                    MemberViewHolder memberViewHolder = (MemberViewHolder) holder;
                    if (cursor != null) {
                        try {
                            cursor.moveToPosition(memberViewHolder.getAdapterPosition());
                            String displayName = cursor.getString(cursor.getColumnIndex("name"));
                            String contactNumber = cursor.getString(cursor.getColumnIndex("number"));
                            String contactNumberProcessed = cursor.getString(cursor.getColumnIndex("processed_number"));
                            final int status = cursor.getInt(cursor.getColumnIndex("presencestate"));
                            String formattedNumber = null;
                            // On API 21 and above, numbers are formatted for the default locale's
                            // country; the raw number is shown when formatting returns null.
                            if (android.os.Build.VERSION.SDK_INT >= 21) {
                                formattedNumber = PhoneNumberUtils.formatNumber(contactNumber, Locale.getDefault().getCountry());
                            } else {
                                formattedNumber = PhoneNumberUtils.formatNumber(contactNumber);
                            }
                            memberViewHolder.numberText.setText(formattedNumber != null ? formattedNumber : contactNumber);
                            memberViewHolder.nameText.setText(displayName);
                            String imgUri = cursor.getString(cursor.getColumnIndex("photo_uri"));
                            final long dataId = cursor.getLong(cursor.getColumnIndex("_id"));
                            // The checked state comes from selectedIds, but the checkbox is then
                            // hidden.
                            memberViewHolder.checkBox.setChecked(selectedIds.containsKey(dataId));
                            memberViewHolder.checkBox.setVisibility(View.GONE);
                            // Picture priority: a stored profile picture for the processed number,
                            // then the contact's photo URI, then a placeholder. The file's
                            // lastModified time is the Glide signature, so a replaced picture gets
                            // a new cache key.
                            if (ProfileManager.profilePictureExists(getActivity(), contactNumberProcessed)) {
                                File f = ProfileManager.getProfilePictureFile(getActivity(), contactNumberProcessed);
                                String path = f.getAbsolutePath();
                                com.bumptech.glide.Glide.with(getActivity()).load(path).centerCrop().thumbnail(0.25f).diskCacheStrategy(DiskCacheStrategy.NONE).signature(new com.bumptech.glide.signature.StringSignature(String.valueOf(f.lastModified()))).into(memberViewHolder.contactImage);
                            } else if (imgUri != null && imgUri.length() > 0) {
                                com.bumptech.glide.Glide.with(getActivity()).load(imgUri).centerCrop().thumbnail(0.1f).diskCacheStrategy(DiskCacheStrategy.NONE).into(memberViewHolder.contactImage);
                            } else {
                                memberViewHolder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
                            }
                            if (contactNumberProcessed != null) {
                                int numberLength = contactNumberProcessed.length();
                            }
                            memberViewHolder.subscriberIcon.setImageResource(R.drawable.icon);
                            // Rows with a processed number show a status icon, where blocked
                            // outranks presence; rows without one hide the icon.
                            if (contactNumberProcessed != null && contactNumberProcessed.length() > 0) {
                                memberViewHolder.statusIcon.setVisibility(View.VISIBLE);
                                if (PhoneBookActivity.blockedNumbers.contains(contactNumberProcessed)) {
                                    memberViewHolder.statusIcon.setImageResource(R.drawable.ic_block);
                                } else if (SubscriberStatusProvider.getPresenceStatus(contactNumberProcessed) == SubscriberStatusProvider.PresenceStatus.Online) {
                                    memberViewHolder.statusIcon.setImageResource(R.drawable.online);
                                } else {
                                    memberViewHolder.statusIcon.setImageResource(R.drawable.offline);
                                }
                            } else {
                                memberViewHolder.statusIcon.setVisibility(View.GONE);
                            }
                            // Listeners are rebuilt on each bind so they carry this row's number
                            // and id, not a recycled row's.
                            memberViewHolder.row.setOnClickListener(new ContactItemClickListener(memberViewHolder, contactNumberProcessed));
                            memberViewHolder.checkBox.setOnClickListener(new ContactCheckBoxClickListener(memberViewHolder, dataId, contactNumberProcessed));
                        } catch (Exception e) {
                            Log.e("ContactsFragment", "Error: " + e.getMessage());
                        }
                    }
                } else if (holder instanceof EmptyViewHolder) {
                    EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
                    emptyViewHolder.descriptionText.setText(R.string.empty_contact_list);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        /**
         * With a non-empty filter there is at least one item, so an empty result shows the empty
         * row; with no filter an empty list shows nothing. For example, filter "ab" with 0 rows
         * gives 1, and no filter with 0 rows gives 0.
         */
        public final int getItemCount() {
            try {
                if (searchFilter != null && !searchFilter.equals("")) {
                    if (cursor == null) {
                        return 1;
                    } else if (cursor.getCount() == 0) {
                        return 1;
                    } else {
                        return cursor.getCount();
                    }
                } else {
                    if (cursor == null) {
                        return 0;
                    } else if (cursor.getCount() == 0) {
                        return 0;
                    } else {
                        return cursor.getCount();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public final int getItemViewType(int i) {
            // A null or empty cursor makes every position the empty type 10; otherwise the default
            // type selects the contact row layout.
            if (cursor == null) {
                return 10;
            } else if (cursor.getCount() == 0) {
                return 10;
            } else {
                return super.getItemViewType(i);
            }
        }

        /**
         * Stores the new cursor and redraws every row; a null cursor switches the list to its
         * empty behaviour.
         */
        public final void setCursor(Cursor cursor) {
            this.cursor = cursor;
            notifyDataSetChanged();
        }

        /**
         * Holds only the text view that shows the empty-list message.
         */
        public final class EmptyViewHolder extends RecyclerView.ViewHolder {
            public TextView descriptionText;

            public EmptyViewHolder(View itemView) {
                super(itemView);
                this.descriptionText = itemView.findViewById(R.id.empty_description);
            }
        }

        /**
         * The row's root view must be a LinearLayout, since the constructor casts itemView to one.
         */
        public final class MemberViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            LinearLayout row;
            TextView numberText;
            ImageView statusIcon;
            ImageView contactImage;
            ImageView subscriberIcon;
            AppCompatCheckBox checkBox;
            final CallMemberAdapter memberAdapter = CallMemberAdapter.this;

            public MemberViewHolder(View itemView) {
                super(itemView);
                this.row = (LinearLayout) itemView;
                this.statusIcon = itemView.findViewById(R.id.contact_person_status_icon);
                this.contactImage = itemView.findViewById(R.id.contact_image);
                this.subscriberIcon = itemView.findViewById(R.id.subscriber_icon);
                this.checkBox = itemView.findViewById(R.id.check_box);
                this.nameText = itemView.findViewById(R.id.contact_name);
                this.numberText = itemView.findViewById(R.id.contact_number);
            }
        }

        /**
         * Returns the outer activity, used as the Glide and ProfileManager context while binding.
         */
        private CallProgressingContactPickerActivity getActivity() {
            return CallProgressingContactPickerActivity.this;
        }
    }
}
