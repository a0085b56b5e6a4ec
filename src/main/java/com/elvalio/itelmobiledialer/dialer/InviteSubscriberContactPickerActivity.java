package com.elvalio.itelmobiledialer.dialer;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.ims.chatWindow.messageSender.MessageSender;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.pbxdialer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;

/**
 * Lists the subscribed contacts so that a file handed in by the caller ("intent_type" above 0 with
 * its Uri under "intent_values", e.g. a call recording exported from the call details) is sent
 * to them as a chat file: to one subscriber with its row's send icon, or to every ticked one with
 * the send button after a confirm dialog.
 */
public class InviteSubscriberContactPickerActivity extends BaseActivity implements androidx.loader.app.LoaderManager.LoaderCallbacks {

    final LinkedHashMap<Long, ContactListAdapter.SelectedSubscriber> selectedContacts = new LinkedHashMap<>();
    String searchQuery;
    ContactListAdapter adapter;
    private final BroadcastReceiver finishReceiver = new InviteSubscriberFinishReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_contact_picker);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.send_to_subscribers);

        findViewById(R.id.back_button).setOnClickListener(new InviteSubscriberFinishListener(this));
        findViewById(R.id.tv_send).setOnClickListener(new InviteSubscriberSendListener(this));
        ((EditText) findViewById(R.id.search_text)).addTextChangedListener(new SearchWatcher(this));

        adapter = new ContactListAdapter(this);
        ((ListView) findViewById(R.id.contact_list)).setAdapter(adapter);

        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("CALL_PROGRESSING_PAGE_FINISH_INTENT"));
        androidx.loader.app.LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        adapter.swapCursor(null);
        super.onDestroy();
    }

    /** Send button with at least one subscriber ticked: asks before sending to all of them. */
    static void access$2900(InviteSubscriberContactPickerActivity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_invite_confirm);
        ((TextView) dialog.findViewById(R.id.tv_message)).setText(activity.getString(R.string.send_file_confirm, activity.selectedContacts.size()));
        dialog.findViewById(R.id.btn_confirm).setOnClickListener(new InviteSubscriberConfirmListener(activity, dialog));
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new InviteSubscriberDismissListener(activity, dialog));
        dialog.show();
    }

    /**
     * Sends the handed-in file to each number as a chat file. The Uri's content is copied to a
     * file first, since the upload reads a path; a missing Uri or unreadable content sends nothing.
     */
    static void access$3100(InviteSubscriberContactPickerActivity activity, String[] subscribers) {
        Uri uri = activity.getIntent().getParcelableExtra("intent_values");
        String path = uri == null ? null : copyToCache(activity, uri);
        if (path == null) {
            ToastUtil.showMessage(activity.getString(R.string.invalid_file_can_not_send));
            return;
        }
        for (String number : subscribers) {
            new MessageSender.MessageRequestBuilder().setDestination(number).sendFile(path, "");
        }
    }

    private static String copyToCache(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File file = new File(context.getCacheDir(), new File(uri.getPath()).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | SecurityException e) {
            Log.e("InviteSubscriber", "copy failed: " + e);
            return null;
        }
        return file.getAbsolutePath();
    }

    @Override
    public final androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new SubscriberContactCursorLoader(this, this);
    }

    @Override
    public final void onLoadFinished(androidx.loader.content.Loader loader, Object data) {
        adapter.swapCursor((Cursor) data);
    }

    @Override
    public final void onLoaderReset(androidx.loader.content.Loader loader) {
        adapter.swapCursor(null);
    }

    /** Reloads the list for the typed text; the loader reads searchQuery. */
    static final class SearchWatcher implements TextWatcher {
        final InviteSubscriberContactPickerActivity activity;

        SearchWatcher(InviteSubscriberContactPickerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            activity.searchQuery = s.toString().trim();
            androidx.loader.app.LoaderManager.getInstance(activity).restartLoader(0, null, activity);
        }
    }

    /** Subscriber rows: name, number, a tick for the send button and a send icon for this one. */
    static final class ContactListAdapter extends androidx.cursoradapter.widget.CursorAdapter {
        final InviteSubscriberContactPickerActivity activity;

        ContactListAdapter(InviteSubscriberContactPickerActivity activity) {
            super(activity, null, false);
            this.activity = activity;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View row = activity.getLayoutInflater().inflate(R.layout.invite_contact_row, parent, false);
            row.setTag(new ViewHolder(this, row));
            return row;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();
            final long id = cursor.getLong(cursor.getColumnIndex("_id"));
            final String name = cursor.getString(cursor.getColumnIndex("name"));
            final String number = cursor.getString(cursor.getColumnIndex("number"));
            holder.nameView.setText(name == null || name.length() == 0 ? number : name);
            holder.numberView.setText(number);
            holder.check.setOnCheckedChangeListener(null);
            holder.check.setChecked(activity.selectedContacts.containsKey(id));
            holder.check.setOnCheckedChangeListener((button, isChecked) -> {
                if (isChecked) {
                    activity.selectedContacts.put(id, new SelectedSubscriber(name, number));
                } else {
                    activity.selectedContacts.remove(id);
                }
            });
            holder.sendView.setVisibility(View.VISIBLE);
            holder.sendView.setOnClickListener(new PermissionRequestListener(holder, number));
        }

        /** A ticked subscriber: its name and the number the file goes to. */
        static final class SelectedSubscriber {
            final String name;
            final String number;

            SelectedSubscriber(String name, String number) {
                this.name = name;
                this.number = number;
            }
        }

        static final class ViewHolder {
            final ContactListAdapter adapter;
            final TextView nameView;
            final TextView numberView;
            final CheckBox check;
            final ImageView sendView;
            int intentType = -1;

            ViewHolder(ContactListAdapter adapter, View row) {
                this.adapter = adapter;
                nameView = (TextView) row.findViewById(R.id.person_name);
                numberView = (TextView) row.findViewById(R.id.mobile_no);
                check = (CheckBox) row.findViewById(R.id.cb_select);
                sendView = (ImageView) row.findViewById(R.id.iv_send);
            }
        }
    }
}
