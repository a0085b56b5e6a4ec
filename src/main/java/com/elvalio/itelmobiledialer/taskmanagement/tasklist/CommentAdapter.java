/*
 * Binds rows of a task-message cursor to a RecyclerView and picks one of two layouts for each row.
 * getItemViewType reads the "messagetype" column to choose a view type, and onCreateViewHolder
 * inflates the layout that matches it. Each holder's bind then moves the shared cursor to its
 * position and reads that row's columns. The cursor field is assigned from outside after loading
 * and is read by getItemCount, so it has to be set before the RecyclerView asks for items.
 * formatTime turns each row's "received" millis into display text.
 */
package com.elvalio.itelmobiledialer.taskmanagement.tasklist;

import android.app.Activity;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvalio.itelmobiledialer.data.ProfilePhotos;
import com.elvalio.itelmobiledialer.data.UserSession;
import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.itelmobiledialer.wrappres.ContactImageLoader;
import com.elvalio.pbxdialer.R;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    Activity activity;
    /**
     * Package-private and assigned by TaskListFragment.onLoadFinished. Every holder shares this
     * one cursor, so each read first moves it to the row it needs.
     */
    Cursor cursor;
    /**
     * Compared with each row's "number", ignoring case, to decide which comments are labelled as
     * the user's own.
     */
    private String currentUser;

    public CommentAdapter(Activity context, String currentUser) {
        activity = context;
        this.currentUser = currentUser;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // view type 16 is a system message, every other type a user comment
        if (viewType == 16) {
            // Passing the parent with false gives the item the parent's layout params without
            // attaching it, because RecyclerView attaches the view itself.
            View view = LayoutInflater.from(activity).inflate(R.layout.task_system_message_holder, viewGroup, false);
            return new SystemMessageHolder(view);
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.task_comment_holder, viewGroup, false);
            return new CommentHolder(view);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The holder's class, fixed by the layout chosen in onCreateViewHolder, decides which bind
        // runs.
        if (viewHolder instanceof SystemMessageHolder) {
            SystemMessageHolder sysHolder = (SystemMessageHolder) viewHolder;
            sysHolder.bind(i);
        } else {
            CommentHolder holder = (CommentHolder) viewHolder;
            holder.bind(i);
        }
    }

    @Override
    public final int getItemCount() {
        // Returns the cursor's row count, and 0 when it has no rows.
        if (cursor.getCount() > 0) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    @Override
    public final int getItemViewType(int pos) {
        // Moves the shared cursor, which bind moves again later, so no code relies on the cursor's
        // position between calls.
        cursor.moveToPosition(pos);
        int messageType = cursor.getInt(cursor.getColumnIndex("messagetype"));
        // message type 2 is shown as a system message
        if (messageType == 2) {
            // 16 and 32 are only the ids that onCreateViewHolder tests, and any id other than 16
            // gets a comment holder.
            return 16;
        } else {
            return 32;
        }
    }

    public final class CommentHolder extends RecyclerView.ViewHolder {
        private TextView nameText;

        private TextView statusText;

        private EmojiconTextView commentText;

        private ImageView photoView;

        public CommentHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.name);
            commentText = (EmojiconTextView) itemView.findViewById(R.id.comment);
            photoView = (ImageView) itemView.findViewById(R.id.photo);
            statusText = (TextView) itemView.findViewById(R.id.status);

        }

        public final void bind(int pos) {
            cursor.moveToPosition(pos);
            String number = cursor.getString(cursor.getColumnIndex("number"));
            String message = cursor.getString(cursor.getColumnIndex("messagecontent"));
            long received = cursor.getLong(cursor.getColumnIndex("received"));

            String from = number;

            // Loads the avatar for the row's number first; the self-match below may replace it.
            String path = ProfilePhotos.getPhotoPath(activity, number);

            ContactImageLoader.loadAvatarOrImage(activity, path, photoView, number);

            // For example, a number "Alice" with currentUser "alice" matches, so the name becomes
            // the "you" string and the avatar is reloaded for the session user.
            if (from.equalsIgnoreCase(currentUser)) {
                from = ResourceHelper.getString(R.string.you_without_colon);
                path = ProfilePhotos.getPhotoPath(activity, UserSession.getUsername());
                ContactImageLoader.loadAvatarOrImage(activity, path, photoView, UserSession.getUsername());
            }
            if (from.contains("_vendor.example")) {
                from = from.replace("_vendor.example", "@vendor.example");
            }

            nameText.setText(from);
            commentText.setText(message);
            statusText.setText(formatTime(received));
        }
    }

    /**
     * Builds a new formatter on each call, so no SimpleDateFormat instance is shared. It uses the
     * default locale and time zone and shows an abbreviated month, a two-digit day and 24-hour
     * time, with no year.
     */
    public static String formatTime(long timestamp) {
        SimpleDateFormat sdfOutput = new SimpleDateFormat("MMM dd HH:mm");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return sdfOutput.format(calendar.getTime());
    }

    public final class SystemMessageHolder extends RecyclerView.ViewHolder {

        private TextView messageText;
        private TextView timeText;

        public SystemMessageHolder(View itemView) {
            super(itemView);

            messageText = (TextView) itemView.findViewById(R.id.text);
            timeText = (TextView) itemView.findViewById(R.id.time);
        }

        /**
         * System rows read only the content and "received" columns and show no sender or photo.
         */
        public final void bind(int pos) {
            cursor.moveToPosition(pos);
            String message = cursor.getString(cursor.getColumnIndex("messagecontent"));
            long time = cursor.getLong(cursor.getColumnIndex("received"));
            messageText.setText(message);
            timeText.setText(formatTime(time));
        }
    }
}
