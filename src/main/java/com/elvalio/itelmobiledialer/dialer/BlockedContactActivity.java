/*
 * Lists blocked contacts from a cursor loader with id 0 and shows them through a CursorAdapter.
 * onCreate sets up views and listeners, then starts the loader. onLoadFinished and onLoaderReset
 * swap the loader's cursor in and out of the adapter. The search watcher stores the typed query in
 * searchQuery and restarts the loader. A new BlockedContactCursorLoader is then built with this
 * activity passed in.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvalio.itelmobiledialer.profile.ProfileManager;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.pbxdialer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class BlockedContactActivity extends BaseActivity implements androidx.loader.app.LoaderManager.LoaderCallbacks {

    EditText searchInput = null;
    /**
     * Null means no search text; the watcher normalises empty input to null so "" and null never
     * differ.
     */
    String searchQuery;
    private ListView listView;
    ContactAdapter adapter;

    private TextView saveButton;
    ArrayList<String> blockedNumbers = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Must come before setContentView; Android rejects window features requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_blocked_contacts);

        adapter = new ContactAdapter();

        listView = (ListView) findViewById(R.id.lv_blocked_list);

        listView.setAdapter(adapter);

        searchInput = (EditText) findViewById(R.id.searchText);
        searchInput.addTextChangedListener(new BlockedContactActivity.SearchWatcher());

        LinearLayout llAll = (LinearLayout) findViewById(R.id.search_layout_all);
        llAll.setOnClickListener(new InputFocusClickListener(this));

        saveButton = (TextView) findViewById(R.id.tvSave);
        saveButton.setOnClickListener(new BlockedContactsDeleteListener(this));

        View btn = findViewById(R.id.back_arrow_button);
        btn.setOnClickListener(new BlockedContactCloseListener(this));

        // Id 0 is the only id the load callbacks act on. initLoader reuses an existing loader with
        // that id instead of creating a new one.
        androidx.loader.app.LoaderManager.getInstance(this).initLoader(0, null, this);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public final androidx.loader.content.Loader<Cursor> onCreateLoader(int i, Bundle args) {
        return new BlockedContactCursorLoader(this, this);
    }

    @Override
    public final void onLoadFinished(androidx.loader.content.Loader loader, Object data) {
        Cursor c = (Cursor) data;
        // Cursors from loaders with any other id are ignored.
        if ((loader.getId() == 0)) {
            adapter.swapCursor(c);
        }
    }

    @Override
    public final void onLoaderReset(androidx.loader.content.Loader loader) {
        if (loader.getId() == 0) {
            // Drops the adapter's reference to the old cursor before the loader releases it, so
            // the list never reads a closed cursor.
            adapter.swapCursor(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Binds each cursor row to a recycled row view. The cursor must expose name, number,
     * processed_number, photo_uri and contact_id columns, because getColumnIndex is used with no
     * check for a missing column.
     */
    final class ContactAdapter extends androidx.cursoradapter.widget.CursorAdapter {
        private HashMap<Long, Bitmap> photoCache = new HashMap<Long, Bitmap>();
        final BlockedContactActivity outer = BlockedContactActivity.this;

        public ContactAdapter() {
            // Starts with no cursor and auto-requery off; rows appear only when onLoadFinished
            // swaps a cursor in.
            super(BlockedContactActivity.this, null, false);
        }

        @Override
        public final boolean areAllItemsEnabled() {
            // Makes ListView ask isEnabled for each position instead of assuming every row is
            // enabled.
            return false;
        }

        @Override
        public final void bindView(View view, Context context, Cursor cursor) {
            if (cursor == null) {
                return;
            }

            BlockedContactActivity.ContactViewHolder holder = (BlockedContactActivity.ContactViewHolder) view.getTag();

            String displayName = cursor.getString(cursor.getColumnIndex("name"));
            String number = cursor.getString(cursor.getColumnIndex("number"));
            String processedNumber = cursor.getString(cursor.getColumnIndex("processed_number"));

            holder.numberView.setText(number);
            // A null or empty name shows the "unknown" label, while the number is always shown as
            // stored.
            if (displayName == null || displayName.length() == 0) {
                holder.nameView.setText(getString(R.string.unknown));
            } else {
                holder.nameView.setText(displayName);
            }


            String photoUri = cursor.getString(cursor.getColumnIndex("photo_uri"));

            long contactId = cursor.getLong(cursor.getColumnIndex("contact_id"));

            // The photo is chosen in order: a local profile picture keyed by the processed number,
            // then the contact's photo URI, then a placeholder. The file's modification time is
            // the Glide signature, so a replaced picture gets a new cache key. Disk caching is
            // off.
            if (ProfileManager.profilePictureExists(BlockedContactActivity.this, processedNumber)) {
                File file = ProfileManager.getProfilePictureFile(BlockedContactActivity.this, processedNumber);

                String imgPath = file.getAbsolutePath();
                com.bumptech.glide.Glide.with(BlockedContactActivity.this).load(imgPath).centerCrop().thumbnail(0.25F)
                        .diskCacheStrategy(DiskCacheStrategy.NONE).signature(new com.bumptech.glide.signature.StringSignature(String.valueOf(file.lastModified()))).into(holder.photoView);
            } else if (photoUri != null && photoUri.length() > 0) {
                com.bumptech.glide.Glide.with(BlockedContactActivity.this).load(photoUri).centerCrop().thumbnail(0.1F)
                        .diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.photoView);
            } else {
                holder.photoView.setImageResource(R.drawable.pic_phonebook_no_image);
            }

            // A fresh listener is attached on every bind, so a recycled row always carries the
            // current row's raw number rather than the processed one.
            holder.blockStatusView.setOnClickListener(new BlockedContactUnblockListener(this, number));
        }

        @Override
        public final View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            BlockedContactActivity.ContactViewHolder holder;
            // Inflates with no parent; the ListView attaches the view and applies layout params
            // itself.
            View item = BlockedContactActivity.this.getLayoutInflater().inflate(R.layout.blocked_contact_row, (ViewGroup) null);
            // API 11 and above gets the background with an activated state.
            item.setBackgroundResource(Build.VERSION.SDK_INT >= 11 ? R.drawable.phonebook_list_background_activated : R.drawable.phonebook_list_background);


            holder = new BlockedContactActivity.ContactViewHolder();

            holder.nameView = (TextView) item.findViewById(R.id.person_name);
            holder.numberView = (TextView) item.findViewById(R.id.mobile_no);
            holder.photoView = (ImageView) item.findViewById(R.id.contact_person_image);
            holder.rowContent = (RelativeLayout) item.findViewById(R.id.content);
            holder.blockStatusView = (TextView) item.findViewById(R.id.tv_block_status);


            // The holder is stored on the view so bindView can skip findViewById on recycled rows.
            item.setTag(holder);
            return item;
        }
    }


    static final class ContactViewHolder {
        TextView nameView;
        TextView numberView;
        ImageView photoView;
        RelativeLayout rowContent;
        TextView blockStatusView;
    }

    /**
     * Restarts the contact loader only when the normalised search text actually changes.
     */
    private final class SearchWatcher implements TextWatcher {
        private SearchWatcher() {
        }

        @Override
        public final void onTextChanged(CharSequence charsequence, int start, int before, int count) {
            BlockedContactActivity blockedContactActivity = BlockedContactActivity.this;
            // Reads the EditText directly rather than the callback argument; empty text becomes
            // null. For example, typing "a" on an empty field changes null to "a" and restarts the
            // loader. Clearing the field changes "a" back to null and restarts again. Repeated
            // events with the same text return early.
            String s = blockedContactActivity.searchInput.getText().toString();
            String s1;
            if (TextUtils.isEmpty(s))
                s = null;
            s1 = s;
            if (blockedContactActivity.searchQuery == null && s1 == null || blockedContactActivity.searchQuery != null && blockedContactActivity.searchQuery.equals(s1)) {
                return;
            }
            blockedContactActivity.searchQuery = s1;
            // restartLoader discards the current loader and calls onCreateLoader again, so the new
            // loader sees the updated searchQuery.
            androidx.loader.app.LoaderManager.getInstance(blockedContactActivity).restartLoader(0, null, blockedContactActivity);
        }

        @Override
        public final void afterTextChanged(Editable s) {
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

}
