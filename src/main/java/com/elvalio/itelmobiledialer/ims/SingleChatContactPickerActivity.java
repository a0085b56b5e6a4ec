/*
 * Shows a searchable contact list next to a dialpad and opens a chat window for the number that is
 * picked or dialed, then closes. Text typed in the search box restarts loader 0, and
 * onLoadFinished hands the resulting cursor to MemberAdapter. MemberAdapter binds each row with a
 * formatted number, a picture and a blocked or presence icon, and uses searchQuery to decide
 * whether an empty result shows a placeholder row. Dialpad keys go through onClick, which plays a
 * tone, replaces a fully selected number and inserts the character. The local call-status receiver
 * is registered in onCreate and must be unregistered in onDestroy.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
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
import android.view.Gravity;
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
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.elvalio.itelmobiledialer.customview.NumberView;
import com.elvalio.itelmobiledialer.data.SubscriberStatusProvider;
import com.elvalio.itelmobiledialer.ims.chatWindow.ChatWindowLauncher;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookActivity;
import com.elvalio.itelmobiledialer.profile.ProfileManager;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.ToneHelper;
import com.elvalio.pbxdialer.R;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class SingleChatContactPickerActivity extends BaseActivity implements LoaderManager.LoaderCallbacks {

    /**
     * Read from the "multiple_selection" extra, defaulting to true when the caller sends none, and
     * handed to MemberAdapter.
     */
    private boolean multipleSelection;
    private RecyclerView.LayoutManager layoutManager;
    private MemberAdapter memberAdapter = null;
    private RecyclerView memberList = null;
    /**
     * Null whenever the search box is empty, never an empty string; getItemCount reads it to
     * decide whether an empty result gets a placeholder row.
     */
    String searchQuery;
    EditText searchEditText;
    String callId = "";
    NumberView numberView;
    ImageButton deleteButton;
    ImageButton addContactButton;
    ToneHelper toneGenerator;
    RelativeLayout contactListContainer;
    LinearLayout dialpadContainer;
    Button dialpadButton;
    Button closeButton;
    String pendingNumber;
    /**
     * Written by showClipboardPopup when the paste button is disabled, and package-visible so the
     * popup's listeners can reach it.
     */
    int savedSelectionEnd;
    String savedText;

    TextView cancelButton;
    TextView doneButton;

    /**
     * Registered in onCreate and unregistered in onDestroy; both must stay paired, or the local
     * broadcast manager keeps a reference to this activity after it is destroyed.
     */
    private BroadcastReceiver callReceiver = new CallStatusReceiver(this);;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_chat_contact_picker);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        multipleSelection = getIntent().getBooleanExtra("multiple_selection",true);
        callId = getIntent().getStringExtra("callID");
        IntentFilter callFilter = new IntentFilter();
        callFilter.addAction("CALL_PROGRESSING_PAGE_FINISH_INTENT");
        callFilter.addAction("com.elvalio.dialer.broadcastfromdialer");
        // The receiver is registered on LocalBroadcastManager, so it only receives these two
        // actions when they are sent in-process through that manager.
        LocalBroadcastManager.getInstance(this).registerReceiver(callReceiver, callFilter);

        contactListContainer = (RelativeLayout)findViewById(R.id.contact_list_container);
        dialpadContainer = (LinearLayout) findViewById(R.id.dialpad_container);
        dialpadButton = (Button)findViewById(R.id.dialpad_button);
        dialpadButton.setOnClickListener(new ShowDialpadClickListener(this));

        closeButton = (Button)findViewById(R.id.button_close);
        closeButton.setOnClickListener(new ShowContactListClickListener(this));

        addContactButton = (ImageButton)findViewById(R.id.add_contact);
        // Hidden here and never made visible anywhere in this class.
        addContactButton.setVisibility(View.GONE);

        cancelButton = (TextView) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new FinishActivityClickListener(this));
        doneButton = (TextView) findViewById(R.id.done);
        doneButton.setOnClickListener(new DialSavedNumberClickListener(this));

        searchEditText = (EditText) findViewById(R.id.searchText);
        searchEditText.addTextChangedListener(new SearchTextWatcher());
        memberList = (RecyclerView) findViewById(R.id.member_list);
        layoutManager = new LinearLayoutManager(this);
        memberList.setLayoutManager(layoutManager);
        memberAdapter = new MemberAdapter(multipleSelection);
        memberList.setAdapter(memberAdapter);

        // Id 0 has to match the id checks in onLoadFinished and onLoaderReset and the
        // restartLoader call in SearchTextWatcher; under any other id, results would never reach
        // the adapter.
        LoaderManager.getInstance(this).initLoader(0, null, this);

        numberView = (NumberView) findViewById(R.id.tvNumber);
        numberView.addTextChangedListener(new ClearButtonTextWatcher(this));
        // setCustomSelectionActionModeCallback only exists from Honeycomb on, so older devices
        // skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            numberView.setCustomSelectionActionModeCallback(new EmptyActionModeCallback(this));
        }
        numberView.setLongClickable(true);
        numberView.setOnLongClickListener(new ContactLongClickListener(this));
        deleteButton = (ImageButton) findViewById(R.id.delete);
        // Starts hidden because the number is empty; appendNumber shows it and deleteLastDigit
        // hides it again once the field is empty.
        deleteButton.setVisibility(View.GONE);
        deleteButton.setOnLongClickListener(new ClearInputLongClickListener(this));
        toneGenerator = new ToneHelper();
        // Button 0 is made long-clickable explicitly so that the listener set on the next line
        // receives long presses.
        findViewById(R.id.button_0).setLongClickable(true);
        findViewById(R.id.button_0).setOnLongClickListener(new ZeroLongClickListener(this));
    }

    @Override
    public void onBackPressed() {
        // Back first closes the dialpad and shows the contact list again; the activity is left
        // only when the list is already showing.
        if(dialpadContainer.getVisibility()==View.VISIBLE)
        {
            dialpadContainer.setVisibility(View.GONE);
            contactListContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callReceiver);
    }

    private final class SearchTextWatcher implements TextWatcher {

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            SingleChatContactPickerActivity contactsFragment = SingleChatContactPickerActivity.this;

            String newSearchQuery = SingleChatContactPickerActivity.this.searchEditText.getText().toString();
            String previousSearchQuery = searchQuery;

            // Treating an empty box as null makes a cleared box and an untouched box compare
            // equal.
            if (TextUtils.isEmpty(newSearchQuery)) {
                newSearchQuery = null;
            }

            // Restarts the loader only when the query really changed, with null counted as a
            // value: null to "ab" and "ab" to null restart it, while null to null or "ab" to "ab"
            // do not.
            if ((previousSearchQuery != null || newSearchQuery != null) &&
                    (previousSearchQuery == null || !previousSearchQuery.equals(newSearchQuery))) {
                // The field is updated before the restart so that the new value is already in
                // place when onCreateLoader runs.
                contactsFragment.searchQuery = newSearchQuery;
                LoaderManager.getInstance(SingleChatContactPickerActivity.this).restartLoader(0, null, SingleChatContactPickerActivity.this);
            }
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void afterTextChanged(Editable s) {
        }
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        // Only loader 0 feeds the adapter, and swapCursor rebinds the whole list.
        if (loader.getId() == 0) {
            memberAdapter.swapCursor(cursor);
        }
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The same loader type is built for every id, and args are ignored; the activity is passed
        // both as context and as second argument.
        return new MemberCursorLoader(this, this);
    }

    @Override
    public final void onLoaderReset(Loader loader) {
           // Dropping the cursor stops the adapter from reading a released one; getItemCount then
           // returns 1 with an active search and 0 without one.
           if(loader.getId()==0)
        {
            memberAdapter.swapCursor(null);
        }
    }

    /**
     * Digit keys play the tone with the same index, star plays tone 10 and hash plays tone 11.
     * Each key first clears a fully selected number and then inserts its character. Delete removes
     * one character, and call dials only when the field holds text. For every view id, including
     * ones not listed, focus returns to the number field at the end.
     */
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.button_0:
                    playTone(0);
                    clearSelectionIfAll();
                    appendNumber("0");

                break;
            case R.id.button_1:
                    playTone(1);
                clearSelectionIfAll();
                    appendNumber("1");

                break;
            case R.id.button_2:
                    playTone(2);
                clearSelectionIfAll();
                    appendNumber("2");

                break;
            case R.id.button_3:
                    playTone(3);
                clearSelectionIfAll();
                    appendNumber("3");

                break;
            case R.id.button_4:
                    playTone(4);
                clearSelectionIfAll();
                    appendNumber("4");

                break;
            case R.id.button_5:
                    playTone(5);
                clearSelectionIfAll();
                    appendNumber("5");

                break;
            case R.id.button_6:
                    playTone(6);
                clearSelectionIfAll();
                    appendNumber("6");

                break;
            case R.id.button_7:
                    playTone(7);
                clearSelectionIfAll();
                    appendNumber("7");

                break;
            case R.id.button_8:
                    playTone(8);
                clearSelectionIfAll();
                    appendNumber("8");

                break;
            case R.id.button_9:
                    playTone(9);
                clearSelectionIfAll();
                    appendNumber("9");

                break;
            case R.id.button_star:
                    playTone(10);
                clearSelectionIfAll();
                    appendNumber("*");

                break;
            case R.id.button_hash:
                    playTone(11);
                clearSelectionIfAll();
                    appendNumber("#");

                break;

            case R.id.delete:
                deleteLastDigit();
                break;
            case R.id.call:
                if (numberView.getText() != null && numberView.getText().toString().length() > 0) {
                    dialNumber(getNumberText());
                }
                break;
            default:
                break;
        }
        numberView.requestFocus();
    }

    private void playTone(int toneIndex) {
        toneGenerator.playTone(toneIndex);
    }

    /**
     * Moves the cursor after the last character, so "123" puts it at 3 and later inserts append.
     */
    public final synchronized void setNumberText(String num) {
        numberView.setText(num);
        numberView.setSelection(num.length());
    }

    synchronized void deleteLastDigit() {
        // Once NumberView has removed a character, the delete button is hidden if the field is now
        // empty, so it only shows while there is something to delete.
        numberView.deleteChar();

        int len = numberView.length();

        if (len == 0) {
            deleteButton.setVisibility(View.GONE);
        }
    }

    private synchronized String getNumberText() {
        return numberView.getText().toString();
    }

    synchronized void appendNumber(String num) {
        numberView.insertText(num);

        // Any insert leaves the field non-empty, so the delete button is shown here.
        if (deleteButton.getVisibility() != View.VISIBLE) {
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empties the field only when the entire text is selected, so the next key replaces it: with
     * "123" selected from 0 to 3 the field is cleared, and pressing 4 leaves "4". A partial
     * selection such as 1 to 3 leaves the text alone. So does an empty field, where start and end
     * are both 0 and the start-not-equal-to-end test fails.
     */
    final void clearSelectionIfAll() {
        final int len = numberView.getText().length();
        final int selectionStart = numberView.getSelectionStart();
        final int selectionEnd = numberView.getSelectionEnd();

        if (selectionStart == 0 && selectionEnd == len && selectionStart != selectionEnd) {
            numberView.setText("");
        }
    }



    final void dialNumber(String callingNumber) {
       if(callingNumber!=null)
           {
               ChatWindowLauncher.launch(this, callingNumber, false, false, false,null);
           }
        // Finishes even when the number is null, so the picker always closes after a dial attempt.
        finish();
    }

    // Shows a copy / paste / select-all tooltip over the given view
    static boolean showClipboardPopup(SingleChatContactPickerActivity activity, View anchor, EditText text, Context context) {
        String clipboardText = "";
        // Before Honeycomb the old text clipboard is read. From Honeycomb on, only the first item
        // of the primary clip is used. A missing clip or a clip without text leaves clipboardText
        // as an empty string rather than null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            CharSequence oldClipboardText = ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getText();
            if (oldClipboardText != null) {
                clipboardText = oldClipboardText.toString();
            }
        } else {
            ClipData primaryClip = ((android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                    .getPrimaryClip();
            if (primaryClip != null) {
                CharSequence clipItemText = primaryClip.getItemAt(0).getText();
                if (clipItemText != null) {
                    clipboardText = clipItemText.toString();
                }
            }
        }
        // With nothing to copy and nothing to paste no popup opens; the method returns true on
        // this path as well as at the end.
        if (text.getText().length() == 0 && clipboardText.length() == 0) {
            return true;
        }
        PopupWindow popupWindow = new PopupWindow(context);
        View popupView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.tooltip_layout, null);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup with a background drawable lets an outside touch or back press dismiss
        // it, which then runs the dismiss listener set below.
        popupWindow.setFocusable(true);
        popupWindow.setContentView(popupView);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
        popupView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupView.getMeasuredHeight();
        int popupWidth = popupView.getMeasuredWidth();
        // Centres the popup horizontally on the anchor and puts its top 20 px below the anchor's
        // vertical middle. For an anchor spanning x 0..200 and y 100..160 with an 80 px wide
        // popup, x = 100 - 40 = 60 and y = 160 - (30 - 20) = 150, which is 20 px below the centre
        // line at 130.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, anchorRect.centerX() - popupWidth / 2,
                anchorRect.bottom - (anchorRect.height() / 2 - 20));
        // This length is a snapshot taken when the popup opens, and the copy, paste and select-all
        // listeners receive it as it is.
        int textLength = text.getText().length();
        ((Button) popupView.findViewById(R.id.copy_button))
                .setOnClickListener(new CopyClickListener(activity, textLength, text, context, popupWindow));
        Button pasteButton = (Button) popupView.findViewById(R.id.paste_button);
        // Paste is enabled only when the clipboard holds text; otherwise the current selection end
        // is stored on the activity instead.
        if (clipboardText.length() > 0) {
            pasteButton.setEnabled(true);
            pasteButton.setOnClickListener(new PasteNumberClickListener(activity, context, popupWindow, text, textLength));
        } else {
            pasteButton.setEnabled(false);
            activity.savedSelectionEnd = text.getSelectionEnd();
        }
        ((Button) popupView.findViewById(R.id.select_all_button))
                .setOnClickListener(new ClearSelectionClickListener(activity, textLength, text, popupWindow));
        // The dismiss listener receives the activity and the field, so dismissing the popup by any
        // route reaches it.
        popupWindow.setOnDismissListener(new RestoreSelectionOnDismissListener(activity, text));
        return true;
    }

    // Member List Adapter
    final class MemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Null until the first load finishes and again after a reset; every read below checks it
         * first.
         */
        private Cursor cursor;
        final SingleChatContactPickerActivity activity = SingleChatContactPickerActivity.this;
        long lastSelectedId=-1;
        boolean multiple;
        /**
         * Keyed by contact _id; a row counts as checked when its key is present, and the Boolean
         * value is never read.
         */
        HashMap<Long, Boolean> checkedIds = new HashMap<>();

        public MemberAdapter(boolean multiple) {
            this.multiple = multiple;
        }

        @Override
        public final  RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 10 is the single placeholder row that getItemViewType picks when there is no
            // data; every other type is a contact row.
            if (viewType == 10) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_empty_description, parent, false);
                return new EmptyViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.call_progressing_contact_member_row, parent, false);
                return new MemberViewHolder(view);
            }
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            try {
                if (holder instanceof MemberViewHolder) {
                    final MemberViewHolder memberViewHolder = (MemberViewHolder) holder;

                    if (cursor != null) {
                        try {

                            // Rows map one to one onto cursor rows, so the cursor is moved to this
                            // holder's position before any column is read.
                            cursor.moveToPosition(memberViewHolder.getAdapterPosition());

                            final String name = cursor.getString(cursor.getColumnIndex("name"));
                            String number = cursor.getString(cursor.getColumnIndex("number"));
                            String processedNumber = cursor.getString(cursor.getColumnIndex("processed_number"));
                            cursor.getInt(cursor.getColumnIndex("presencestate"));

                             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // From Lollipop on, the number is formatted for the device's
                                // default country, and the raw number is kept when formatting
                                // returns null. Older releases use the single-argument formatter.
                                String formattedNumber = PhoneNumberUtils.formatNumber(number,Locale.getDefault().getCountry());
                                if (formattedNumber != null) {
                                    number = formattedNumber;
                                }
                            } else {
                                number = PhoneNumberUtils.formatNumber(number);
                            }

                            memberViewHolder.numberText.setText(number);
                            memberViewHolder.nameText.setText(name);

                            final String photoUri = cursor.getString(cursor.getColumnIndex("photo_uri"));
                            final long id = cursor.getLong(cursor.getColumnIndex("_id"));
                            // Check state is set again on every bind, because a recycled row would
                            // otherwise keep the previous contact's state; the box itself is
                            // always hidden here.
                            final boolean checked = checkedIds.containsKey(id);
                            memberViewHolder.checkBox.setChecked(checked);
                            memberViewHolder.checkBox.setVisibility(View.GONE);

                            // Picture precedence: first the locally stored profile picture for the
                            // processed number, then the contact's photo_uri, and finally the
                            // placeholder drawable.
                            if (ProfileManager.profilePictureExists(getPickerActivity(), processedNumber)) {
                                final File f = ProfileManager.getProfilePictureFile(getPickerActivity(), processedNumber);
                                final String path = f.getAbsolutePath();

                                // Disk caching is off, and the file's last-modified time is used
                                // as the signature, so a replaced picture is loaded as a new image
                                // instead of coming from the memory cache.
                                Glide.with(getPickerActivity())
                                        .load(path)
                                        .centerCrop()
                                        .thumbnail(0.25f)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .signature(new StringSignature(String.valueOf(f.lastModified())))
                                        .into(memberViewHolder.contactImage);
                            } else {
                                if (photoUri != null && photoUri.length() > 0) {
                                    Glide.with(getPickerActivity())
                                            .load(photoUri)
                                            .centerCrop()
                                            .thumbnail(0.10f)
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .into(memberViewHolder.contactImage);
                                } else {
                                    memberViewHolder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
                                }
                            }

                            if (processedNumber != null && processedNumber.length() > 0) {
                            }

                             memberViewHolder.subscriberIcon.setImageResource(R.drawable.icon);

                            // The status icon is shown only for rows with a processed number; a
                            // blocked number shows the block icon whatever its presence, and any
                            // other number shows online or offline.
                            if(processedNumber!=null&&processedNumber.length()>0)
                            {
                                memberViewHolder.statusIcon.setVisibility(View.VISIBLE);
                                if (PhoneBookActivity.blockedNumbers.contains(processedNumber)) {
                                    memberViewHolder.statusIcon.setImageResource(R.drawable.ic_block);
                                } else {
                                    if (SubscriberStatusProvider.getPresenceStatus(processedNumber) == SubscriberStatusProvider.PresenceStatus.Online) {
                                        memberViewHolder.statusIcon.setImageResource(R.drawable.online);
                                    } else {
                                        memberViewHolder.statusIcon.setImageResource(R.drawable.offline);
                                    }
                                }
                            }
                            else
                            {
                                memberViewHolder.statusIcon.setVisibility(View.GONE);
                            }

                            // Both listeners are attached again on each bind, so a recycled row
                            // always acts on its current contact.
                            memberViewHolder.rowLayout.setOnClickListener(new NumberClickListener(memberViewHolder, processedNumber));
                            memberViewHolder.checkBox.setOnClickListener(new ContactCheckListener(memberViewHolder, id, processedNumber));
                        } catch (Exception e) {
                            // A failure on one row is logged, and that row may be left partly
                            // bound, but the rest of the list still binds.
                            Log.e("ContactsFragment", "Error: " + e.getMessage());
                        }
                    }
                } else if (holder instanceof EmptyViewHolder) {
                    EmptyViewHolder emptyHolder = (EmptyViewHolder) holder;
                    int title = R.string.empty_contact_list;

                    emptyHolder.emptyDescription.setText(title);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        private  SingleChatContactPickerActivity getPickerActivity() {
            return SingleChatContactPickerActivity.this;
        }

        /**
         * With a non-empty search query the list has at least one row, so a null or empty cursor
         * gives 1 and a search with no matches shows the placeholder. Without a query, an empty
         * result gives 0 rows and nothing is shown. Any exception falls back to 0.
         */
        @Override
        public final int getItemCount() {
            try {
                if (searchQuery != null && !searchQuery.equals("")) {
                    if (cursor == null) {
                        return 1;
                    }
                    if (cursor.getCount() == 0) {
                        return 1;
                    }
                    return cursor.getCount();
                } else {
                    if (cursor == null) {
                        return 0;
                    }
                    if (cursor.getCount() == 0) {
                        return 0;
                    }
                    return cursor.getCount();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public final int getItemViewType(int position) {
            // Every position gets type 10 while there is no data; together with getItemCount this
            // only shows during an active search, when the count is 1.
            if (cursor == null) {
                return 10;
            }
            if (cursor.getCount() == 0) {
                return 10;
            }
            return super.getItemViewType(position);
        }

        /**
         * Called with null from onLoaderReset; every row is rebound after the swap.
         */
        public final void swapCursor(Cursor cursor) {
            this.cursor = cursor;
            notifyDataSetChanged();
        }

        public final class MemberViewHolder extends RecyclerView.ViewHolder {

            final MemberAdapter adapter = MemberAdapter.this;
            LinearLayout rowLayout;
            ImageView statusIcon, contactImage, subscriberIcon;
            AppCompatCheckBox checkBox;
            TextView nameText, numberText;

            public MemberViewHolder(View itemView) {
                super(itemView);

                // The row layout's root must be a LinearLayout, or this cast throws.
                rowLayout = (LinearLayout) itemView;
                statusIcon = (ImageView) itemView.findViewById(R.id.contact_person_status_icon);
                contactImage = (ImageView) itemView.findViewById(R.id.contact_image);
                subscriberIcon = (ImageView) itemView.findViewById(R.id.subscriber_icon);
                checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.check_box);
                nameText = (TextView) itemView.findViewById(R.id.contact_name);
                numberText = (TextView) itemView.findViewById(R.id.contact_number);
            }
        }

        public final class EmptyViewHolder extends RecyclerView.ViewHolder {

            public TextView emptyDescription;

            public EmptyViewHolder(View itemView) {
                super(itemView);

                emptyDescription = itemView.findViewById(R.id.empty_description);

            }
        }
    }

}
