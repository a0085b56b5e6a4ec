package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvalio.itelmobiledialer.data.AppDataCache;
import com.elvalio.itelmobiledialer.model.Contact;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.pbxdialer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Forwards the messages whose ids come in KEY_FORWARDED_MESSAGES (group messages when
 * KEY_IS_GROUP_MESSAGE) to recipients picked from the conversations, searchable by name or number.
 */
public class ForwardMessageActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    static final String COMMAND_ACTION = "com.elvalio.itelmobiledialer.dialerguiintent";
    static final int LOADER_ID = 1101;

    String[] callerIds;
    boolean groupMode;
    String searchText = "";
    final HashMap<String, Integer> selectedStates = new HashMap<>();
    final ArrayList<String> selectedNumbers = new ArrayList<>();
    /** The picked recipients; recipients and contacts are the same list. */
    final ArrayList<Contact> contacts = new ArrayList<>();
    final ArrayList<Contact> recipients = contacts;
    ContactAdapter adapter;
    private Button forwardButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forward_message_activity);
        callerIds = getIntent().getStringArrayExtra("KEY_FORWARDED_MESSAGES");
        groupMode = getIntent().getBooleanExtra("KEY_IS_GROUP_MESSAGE", false);
        if (callerIds == null) {
            callerIds = new String[0];
        }
        RecyclerView list = (RecyclerView) findViewById(R.id.rvContacts);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ContactAdapter(this);
        list.setAdapter(adapter);
        ((SearchView) findViewById(R.id.svSearch)).setOnQueryTextListener(new ForwardSearchListener(this));
        forwardButton = (Button) findViewById(R.id.btnForward);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmForward();
            }
        });
        onContactSelected(this);
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
    }

    /** Asks once before sending to everyone picked. */
    void confirmForward() {
        if (recipients.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.forward_to_count, recipients.size()))
                .setPositiveButton(android.R.string.ok, new ForwardConfirmListener(this))
                .setNegativeButton(android.R.string.cancel, new ForwardCancelListener(this))
                .show();
    }

    /** The forward button shows how many recipients are picked and works only with one or more. */
    static void onContactSelected(ForwardMessageActivity activity) {
        activity.forwardButton.setEnabled(!activity.recipients.isEmpty());
        activity.forwardButton.setText(activity.getString(R.string.forward_to_count, activity.recipients.size()));
    }

    /** Text to one recipient; type is "outgoingmessage" or "outgoinggroupmessage". */
    static void forwardMessage(ForwardMessageActivity activity, String type, String number, String content, int e2e) {
        Intent intent = new Intent(COMMAND_ACTION);
        intent.putExtra(type, new String[]{number, content, "1", e2e == 1 ? "1" : "0"});
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /** A file with its caption to the group groupId. */
    static void forwardFileMessage(ForwardMessageActivity activity, String filePath, String groupId, String caption) {
        uploadFile(activity, filePath, "", groupId, caption);
    }

    /** A file with its caption to the person number. */
    static void forwardStoredFileMessage(ForwardMessageActivity activity, String filePath, String number, String caption) {
        uploadFile(activity, filePath, number, "", caption);
    }

    private static void uploadFile(ForwardMessageActivity activity, String path, String number, String groupId, String caption) {
        String to = TextUtils.isEmpty(number) ? groupId : number;
        String callId = to.replaceAll("\\W", "") + System.currentTimeMillis() + new Random().nextInt(100000);
        Intent intent = new Intent(COMMAND_ACTION);
        intent.putExtra("fileupload", new String[]{number, groupId,
                TextUtils.isEmpty(caption) ? path : path + ":::::" + caption, callId, ""});
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new ForwardContactLoader(this, this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    /** The conversations: a person's row by number, a group's by its id and name. */
    static final class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ViewHolder> {
        final ForwardMessageActivity activity;
        private Cursor cursor;

        ContactAdapter(ForwardMessageActivity activity) {
            this.activity = activity;
        }

        void swapCursor(Cursor cursor) {
            this.cursor = cursor;
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.forward_contact_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            cursor.moveToPosition(position);
            String number = cursor.getString(cursor.getColumnIndex("number"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String groupId = cursor.getString(cursor.getColumnIndex("groupid"));
            String key;
            if (TextUtils.isEmpty(groupId)) {
                holder.nameInput.setText(TextUtils.isEmpty(name) ? number : name);
                // ForwardConfirmListener sends to a number missing from numberMap as to a group
                AppDataCache.numberMap.putIfAbsent(number, holder.nameInput.getText().toString());
                holder.itemView.setOnClickListener(new ForwardContactClickListener(this, number, holder, null, null, null));
                key = number;
            } else {
                holder.nameInput.setText(TextUtils.isEmpty(name) ? groupId : name);
                holder.itemView.setOnClickListener(new ForwardContactClickListener(this, null, holder, null, groupId,
                        TextUtils.isEmpty(name) ? groupId : name));
                key = groupId;
            }
            holder.checkIcon.setVisibility(activity.selectedStates.get(key) == null ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
        }

        static final class ViewHolder extends RecyclerView.ViewHolder {
            final TextView nameInput;
            final ImageView checkIcon;

            ViewHolder(View itemView) {
                super(itemView);
                nameInput = (TextView) itemView.findViewById(R.id.tvName);
                checkIcon = (ImageView) itemView.findViewById(R.id.ivCheck);
            }
        }
    }
}
