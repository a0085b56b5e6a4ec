package com.elvalio.itelmobiledialer.dialer;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.ims.chatWindow.messageSender.MessageSender;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.pbxdialer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lists the subscribed contacts so that a file handed in by the caller ("intent_type" above 0 with
 * its Uri under "intent_values", e.g. a call recording exported from the call details) is sent
 * to them as a chat file: to one subscriber with its row's send icon, or to every ticked one with
 * the send button after a confirm dialog.
 */
public class InviteSubscriberContactPickerActivity extends InviteContactPickerActivity<InviteSubscriberContactPickerActivity.ContactListAdapter.SelectedSubscriber> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPicker(R.string.send_to_subscribers, new InviteSubscriberFinishListener(this), new InviteSubscriberSendListener(this),
                new ContactListAdapter(this), new InviteSubscriberFinishReceiver(this));
    }

    /** Send button with at least one subscriber ticked: asks before sending to all of them. */
    static void confirmSend(InviteSubscriberContactPickerActivity activity) {
        Dialog dialog = activity.confirmDialog(activity.getString(R.string.send_file_confirm, activity.selectedContacts.size()));
        dialog.findViewById(R.id.btn_confirm).setOnClickListener(new InviteSubscriberConfirmListener(activity, dialog));
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new InviteSubscriberDismissListener(activity, dialog));
        dialog.show();
    }

    /**
     * Sends the handed-in file to each number as a chat file. The Uri's content is copied to a
     * file first, since the upload reads a path; a missing Uri or unreadable content sends nothing.
     */
    static void sendFileTo(InviteSubscriberContactPickerActivity activity, String[] subscribers) {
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
