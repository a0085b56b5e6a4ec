package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.elvalio.itelmobiledialer.asyncloading.ImageCache;
import com.elvalio.itelmobiledialer.asyncloading.ProfileBitmapLoader;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.util.SmileyConverter;
import com.elvalio.itelmobiledialer.video.VideoCodecConfig;
import com.elvalio.pbxdialer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * A dialog that lists the members of one group with presence, status, avatar and per-member
 * actions. onCreate reads the number list, group name and group id from the arguments, works out
 * whether this user may remove members, and starts loader 0. GroupMembersCursorLoader then reads
 * the member list and database fields and hands back a cursor that onLoadFinished swaps into
 * MembersAdapter. The image loader is created in onCreateView, paused and resumed by the scroll
 * listener, and flushed and closed with the fragment lifecycle. Each row's buttons get small
 * listeners that broadcast call, video call and remove requests or open the contact editor, then
 * dismiss this dialog.
 */
public final class GroupMembersDialogFragment extends DialogFragment implements androidx.loader.app.LoaderManager.LoaderCallbacks {
    /**
     * Read by GroupMembersCursorLoader on its background thread, so it must be set before the
     * loader starts.
     */
    ArrayList<String> members;
    DataHelper database;
    String groupId;
    private String groupName;
    ProfileBitmapLoader imageLoader;
    private Bitmap placeholderBitmap;
    private MembersAdapter adapter;
    /**
     * Static, so numbers marked by markForRefresh are shared by every instance, and each number
     * stays marked until a row showing it is bound.
     */
    private static HashSet<String> refreshNumbers = new HashSet<>();
    /**
     * Both getGroupCreator and getGroupMember must return 1 for this to be true. Only then do rows
     * show the remove button.
     */
    private boolean isAdmin;

    @Override
    public final void onLoadFinished(androidx.loader.content.Loader loader, Object object) {
        Cursor cursor = (Cursor) object;
        adapter.swapCursor(cursor);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // The instance survives configuration changes, which keeps members, isAdmin and the loader
        // state without rereading the arguments.
        setRetainInstance(true);
        database = DataHelper.getInstance(getActivity());
        // Requires a "numbersArray" string array in the arguments. The ArrayList copy gives the
        // loader its own list to read.
        members = new ArrayList<>(Arrays.asList(getArguments().getStringArray("numbersArray")));
        groupName = getArguments().getString("groupname");
        groupId = getArguments().getString("groupid");
        isAdmin = DataHelper.getInstance(getActivity()).getGroupCreator(groupId) == 1 && DataHelper.getInstance(getActivity()).getGroupMember(groupId) == 1;
        placeholderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_phonebook_no_image);
        androidx.loader.app.LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ims_group_members_dialog_fragment, container, false);
        TextView titleView = (TextView) view.findViewById(R.id.textViewGroupname);
        titleView.setText(groupName);
        // A single-member list hides the group name title.
        if (members.size() == 1) {
            titleView.setVisibility(View.GONE);
        }
        ListView listView = view.findViewById(R.id.listViewContacts);
        adapter = new MembersAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new GroupMembersScrollListener(this));
        // A fresh loader and cache are built with each view. clearCache drops any bitmaps left
        // from earlier so avatars are fetched again.
        ImageCache.ImageLoadRequest displayRequest = new ImageCache.ImageLoadRequest(getActivity(), "");
        imageLoader = new ProfileBitmapLoader(getActivity(), (byte) 0);
        imageLoader.setLoadingImage(placeholderBitmap);
        imageLoader.addImageCache(getFragmentManager(), displayRequest);
        imageLoader.clearCache();
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Rebinds visible rows on return, picking up presence changes and numbers marked for
        // refresh while paused.
        adapter.notifyDataSetChanged();
        imageLoader.setExitTasksEarly(false);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Clears any pause left by a scroll and asks running image tasks to stop early, then
        // writes pending cache entries out. onResume clears the early-exit flag again.
        imageLoader.setPauseWork(false);
        imageLoader.setExitTasksEarly(true);
        imageLoader.flushCache();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        imageLoader.closeCache();
    }

    @Override
    public final androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new GroupMembersCursorLoader(this, getActivity());
    }

    @Override
    public final void onLoaderReset(androidx.loader.content.Loader loader) {
        // Releasing the cursor on reset keeps the adapter from holding one the loader is about to
        // close.
        adapter.swapCursor(null);
    }

    final class MembersAdapter extends androidx.cursoradapter.widget.CursorAdapter {

        /**
         * Exposed so the row listeners, which receive only the adapter, can reach the fragment for
         * its activity, group id and dismiss.
         */
        final GroupMembersDialogFragment fragment = GroupMembersDialogFragment.this;

        public MembersAdapter() {
            super(GroupMembersDialogFragment.this.getActivity(), null, false);
        }

        @Override
        public final void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();
            String number = cursor.getString(cursor.getColumnIndex("number"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            int presence = cursor.getInt(cursor.getColumnIndex("presencestate"));
            String note = cursor.getString(cursor.getColumnIndex("presencenote"));
            // A name that is empty or just repeats the number is treated as unknown: the number is
            // shown and the add-to-contacts button appears.
            if (name != null && !name.equals("") && !name.equals(number)) {
                holder.nameView.setText(name);
                holder.addButton.setVisibility(View.GONE);
            } else {
                holder.nameView.setText(number);
                holder.addButton.setVisibility(View.VISIBLE);
            }
            holder.statusView.setText(SmileyConverter.smilify(note));
            // Presence codes map to icons as 1 online, 3 away, 2 busy, and any other value
            // offline.
            if (presence == 1) {
                holder.presenceIcon.setImageResource(android.R.drawable.presence_online);
            } else if (presence == 3) {
                holder.presenceIcon.setImageResource(android.R.drawable.presence_away);
            } else if (presence == 2) {
                holder.presenceIcon.setImageResource(android.R.drawable.presence_busy);
            } else {
                holder.presenceIcon.setImageResource(android.R.drawable.presence_offline);
            }
            // A number marked by markForRefresh gets one forced reload and is then unmarked, so
            // later binds of the same number use the cache again.
            if (refreshNumbers.contains(number)) {
                imageLoader.loadImage(number, holder.photoView, true);
                refreshNumbers.remove(number);
            } else {
                imageLoader.loadImage(number, holder.photoView, false);
            }
            // The video button needs both device codec support and the VIDEO flag from the STUN
            // info.
            if (VideoCodecConfig.isSdkSupported() && (SipProvider.getStunInfo().VIDEO)) {
                holder.videoCallButton.setVisibility(View.VISIBLE);
            } else {
                holder.videoCallButton.setVisibility(View.GONE);
            }
            // The last remaining member cannot be removed, so a one-row list never shows the
            // button.
            if (cursor.getCount() == 1) {
                holder.removeButton.setVisibility(View.GONE);
            } else {
                holder.removeButton.setVisibility(View.VISIBLE);
            }
            // Listeners are rebuilt on every bind because row views are recycled and must carry
            // the current row's number.
            holder.callButton.setOnClickListener(new CallClickListener(this, number));
            holder.videoCallButton.setOnClickListener(new VideoCallClickListener(this, number));
            holder.addButton.setOnClickListener(new AddToContactClickListener(this, number));
            // This non-admin check comes after the count check and can only hide the button, never
            // show it.
            if (!isAdmin) {
                holder.removeButton.setVisibility(View.GONE);
            }
            holder.removeButton.setOnClickListener(new RemoveMemberClickListener(this, number));
        }

        @Override
        public final View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Views are looked up once here and kept in the tag, so bindView avoids repeated
            // findViewById calls.
            View template = LayoutInflater.from(GroupMembersDialogFragment.this.getActivity()).inflate(R.layout.ims_group_members_options_row, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.nameView = template.findViewById(R.id.textViewContactName);
            holder.presenceIcon = template.findViewById(R.id.state);
            holder.statusView = template.findViewById(R.id.textViewContactStatus);
            holder.photoView = template.findViewById(R.id.imageViewContactImage);
            holder.callButton = template.findViewById(R.id.imageButtonCall);
            holder.videoCallButton = template.findViewById(R.id.imageButtonVideoCall);
            holder.addButton = template.findViewById(R.id.imageButtonAddToContact);
            holder.removeButton = template.findViewById(R.id.imageButtonRemove);
            template.setTag(holder);
            return template;
        }
    }

    private static final class ViewHolder {
        TextView nameView, statusView;
        ImageView photoView, presenceIcon;
        ImageButton callButton, videoCallButton, addButton, removeButton;
    }

    /**
     * Typically called when a member's picture changes, so the next bind of that number bypasses
     * the cached bitmap.
     */
    public static void markForRefresh(String number) {
        refreshNumbers.add(number);
    }
}
