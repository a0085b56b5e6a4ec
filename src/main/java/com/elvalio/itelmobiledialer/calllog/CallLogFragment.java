/*
 * Lists call log rows from a cursor in a RecyclerView, puts a date header over the first row of
 * each day, and resolves each row's photo and name from contact lookups and caches. onCreateView
 * builds the adapter, restarts loader 0 and registers the signal receiver. CallLogLoader then runs
 * the query picked by isOnlyMissedCallLog, and onLoadFinished passes the resulting cursor to the
 * adapter through swapCursor. onDestroyView tears down both the loader and the receiver. Each bind
 * attaches new click listeners to the holder, and those listeners read the holder's entry when
 * clicked.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvalio.itelmobiledialer.calllog.model.CallLogEntry;
import com.elvalio.itelmobiledialer.calllog.model.CallLogType;
import com.elvalio.itelmobiledialer.data.AppDataCache;
import com.elvalio.itelmobiledialer.data.ProfilePhotos;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.pbxdialer.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shows one call log list, either all calls or missed calls only, fed by loader id 0. A signal
 * broadcast carrying CONTACT_RELOADED leads to adapter.notifyDataSetChanged().
 */
public final class CallLogFragment extends Fragment implements androidx.loader.app.LoaderManager.LoaderCallbacks {
    /**
     * Created in onCreateView. The loader callbacks and CallLogReceiver both call it, so it has to
     * exist before loader 0 starts or a signal arrives.
     */
    CallLogAdapter adapter;
    /**
     * Set from the arguments in onCreate and read by CallLogLoader.loadCursor, which uses it to
     * choose the missed-calls query over the full log.
     */
    boolean isOnlyMissedCallLog = false;
    /**
     * Created together with the fragment. It reacts only to CONTACT_RELOADED, and it redraws rows
     * without reloading the cursor.
     */
    BroadcastReceiver signalReceiver = new CallLogReceiver(this);
    /**
     * Checked in setUserVisibleHint(boolean): when it is non-empty there, it is reset to "" and
     * loader 0 is started again.
     */
    private String query = "";

    /**
     * Binds one row per cursor position. The cursor stays null until the first load finishes, and
     * swapCursor replaces it after that.
     */
    final class CallLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final CallLogFragment fragment = CallLogFragment.this;
        private Cursor cursor = null;

        final class CallLogViewHolder extends RecyclerView.ViewHolder {
            final CallLogAdapter adapter = CallLogAdapter.this;
            /**
             * Filled on every bind and read later by the click listeners, so a click acts on
             * whichever entry the holder shows at that moment.
             */
            CallLogEntry entry;
            int itemPosition = -1;
            View itemParent;
            TextView dateTitle;
            ImageView personImage;
            ImageView callRecordIcon;
            TextView nameView;
            ImageView callTypeIcon;
            TextView callTimeView;
            TextView callDurationView;
            ImageView outCallButton;
            ImageView audioCallButton;
            ImageView videoCallButton;
            /**
             * Day pattern. It gives the header text and is also used to test whether two
             * neighbouring rows fall on the same day.
             */
            SimpleDateFormat dateFormat;
            /**
             * 24-hour clock, so a call at five past two in the afternoon shows as 14:05.
             */
            SimpleDateFormat timeFormat;

            CallLogViewHolder(View view) {
                super(view);
                this.itemParent = view.findViewById(R.id.logItemParent);
                this.dateTitle = (TextView) view.findViewById(R.id.tvDateTitle);
                this.personImage = (ImageView) view.findViewById(R.id.ivPersonImage);
                this.callRecordIcon = (ImageView) view.findViewById(R.id.ivCallRecord);
                this.nameView = (TextView) view.findViewById(R.id.tvName);
                this.callTypeIcon = (ImageView) view.findViewById(R.id.ivCallType);
                this.callTimeView = (TextView) view.findViewById(R.id.tvCallTime);
                this.callDurationView = (TextView) view.findViewById(R.id.tvCallDuration);
                this.outCallButton = (ImageView) view.findViewById(R.id.ivOutCall);
                this.audioCallButton = (ImageView) view.findViewById(R.id.ivAudioCall);
                this.videoCallButton = (ImageView) view.findViewById(R.id.ivVideoCall);
                this.dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
                this.timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            }
        }

        private CallLogAdapter() {
        }

        /**
         * Returns the base value, so every row uses the single layout inflated in
         * onCreateViewHolder.
         */
        @Override
        public final int getItemViewType(int i) {
            return super.getItemViewType(i);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // attachToRoot is false because RecyclerView attaches the row view itself.
            return new CallLogViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_call_log_layout, viewGroup, false));
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            CallLogViewHolder callLogViewHolder = (CallLogViewHolder) viewHolder;
            // If the cursor cannot move to this index, nothing in the holder is updated.
            if (this.cursor.moveToPosition(i)) {
                boolean showDateTitle;
                CharSequence charSequence;
                // The entry is copied out before the cursor moves to the previous row for the date
                // test. Every later step reads the entry, not the cursor.
                callLogViewHolder.entry = new CallLogEntry(this.cursor);
                if (callLogViewHolder.entry.number == null) {
                    callLogViewHolder.entry.number = "";
                }
                // The header test uses the holder's adapter position, not the bind index. Position
                // 0 always gets a header.
                int position = callLogViewHolder.getAdapterPosition();
                if (position == 0) {
                    showDateTitle = true;
                } else {
                    long date = this.cursor.getLong(this.cursor.getColumnIndex("date"));
                    // The date title is shown only on the first entry of each day
                    if (this.cursor.moveToPosition(position - 1)) {
                        long previousDate = this.cursor.getLong(this.cursor.getColumnIndex("date"));
                        // Days are compared as formatted strings. A call at 00:01 following one at
                        // 23:59 the previous day gives a different string, so that row starts a
                        // new header.
                        boolean sameDay = callLogViewHolder.dateFormat.format(Long.valueOf(date)).equals(callLogViewHolder.dateFormat.format(Long.valueOf(previousDate)));
                        if (sameDay) {
                            showDateTitle = false;
                        } else {
                            showDateTitle = true;
                        }
                    } else {
                        // When the previous row cannot be reached, no header is shown.
                        showDateTitle = false;
                    }
                }
                if (showDateTitle) {
                    callLogViewHolder.dateTitle.setVisibility(View.VISIBLE);
                    String formattedDate = callLogViewHolder.dateFormat.format(Long.valueOf(callLogViewHolder.entry.date));
                    // A row from the current day is labelled with the localized today string in
                    // place of its formatted date.
                    if (callLogViewHolder.dateFormat.format(Long.valueOf(System.currentTimeMillis())).equals(formattedDate)) {
                        charSequence = CallLogFragment.this.getString(R.string.today);
                    } else {
                        charSequence = formattedDate;
                    }
                    callLogViewHolder.dateTitle.setText(charSequence);
                } else {
                    // GONE, so a row without a title takes no space for it.
                    callLogViewHolder.dateTitle.setVisibility(View.GONE);
                }
                try {
                    // The photo key is processedNumber, or number when processedNumber is empty.
                    // DialerUtils normalizes it before lookup.
                    String numberOrPath = callLogViewHolder.entry.processedNumber;
                    if (TextUtils.isEmpty(numberOrPath)) {
                        numberOrPath = callLogViewHolder.entry.number;
                    }
                    String normalizedNumber = DialerUtils.normalizeDialedNumber(numberOrPath);
                    // ProfilePhotos is asked first. photoPathCache is consulted only when
                    // ProfilePhotos returns null.
                    numberOrPath = ProfilePhotos.getPhotoPath(CallLogFragment.this.getActivity(), normalizedNumber);
                    if (numberOrPath == null && AppDataCache.photoPathCache.containsKey(normalizedNumber)) {
                        numberOrPath = AppDataCache.photoPathCache.get(normalizedNumber);
                    }
                    Activity activity = CallLogFragment.this.getActivity();
                    ImageView personImage = callLogViewHolder.personImage;
                    // A null or blank path sets the placeholder. A blank but non-null path is
                    // still sent to Glide, whose error drawable is the same placeholder.
                    if (numberOrPath == null || numberOrPath.trim().equals("")) {
                        personImage.setImageResource(R.drawable.pic_phonebook_no_image);
                    }
                    if (numberOrPath != null) {
                        // Disk caching is off, and the signature is the file's last-modified time.
                        // Replacing the photo file therefore changes the cache key, so the new
                        // image loads instead of a cached one.
                        com.bumptech.glide.Glide.with(activity).load(numberOrPath).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).signature(new com.bumptech.glide.signature.StringSignature(String.valueOf(new File(numberOrPath).lastModified()))).error(R.drawable.pic_phonebook_no_image).into(personImage);
                    }
                } catch (Exception e) {
                    // A failure while resolving the photo is printed, and binding carries on with
                    // the name.
                    e.printStackTrace();
                }
                // The same number choice as the photo step is repeated, so the name lookup uses
                // the same normalized key.
                String displayName = callLogViewHolder.entry.processedNumber;
                if (TextUtils.isEmpty(displayName)) {
                    displayName = callLogViewHolder.entry.number;
                }
                String normalizedNumber = DialerUtils.normalizeDialedNumber(displayName);
                // Name order is contactName first, then nameCache by normalized number, then the
                // raw number passed through underscoreToAtSign. For example, an entry with no
                // contact name and no cache hit shows the converted number.
                displayName = callLogViewHolder.entry.contactName;
                if (TextUtils.isEmpty(displayName)) {
                    if (TextUtils.isEmpty(normalizedNumber) || !AppDataCache.nameCache.containsKey(normalizedNumber)) {
                        displayName = DialerUtils.underscoreToAtSign(callLogViewHolder.entry.number);
                    } else {
                        displayName = AppDataCache.nameCache.get(normalizedNumber);
                        if (TextUtils.isEmpty(displayName)) {
                            displayName = DialerUtils.underscoreToAtSign(callLogViewHolder.entry.number);
                        }
                    }
                }
                // Guards against a null result, so setText always receives a string.
                if (TextUtils.isEmpty(displayName)) {
                    displayName = "";
                }
                callLogViewHolder.nameView.setText(displayName);
                int callTypeIconId = 0;
                // Missed calls get orange text, and incoming and outgoing calls get black. Any
                // other type keeps the colour the view already had.
                if (callLogViewHolder.entry.type == CallLogType.INCOMING) {
                    callTypeIconId = R.drawable.ic_incoming_call;
                    callLogViewHolder.nameView.setTextColor(androidx.core.content.ContextCompat.getColor(CallLogFragment.this.getActivity(), R.color.black));
                } else if (callLogViewHolder.entry.type == CallLogType.OUTGOING) {
                    callTypeIconId = R.drawable.ic_outgoing_call;
                    callLogViewHolder.nameView.setTextColor(androidx.core.content.ContextCompat.getColor(CallLogFragment.this.getActivity(), R.color.black));
                } else if (callLogViewHolder.entry.type == CallLogType.MISSED) {
                    callLogViewHolder.nameView.setTextColor(androidx.core.content.ContextCompat.getColor(CallLogFragment.this.getActivity(), R.color.bt_highted_orange));
                    callTypeIconId = R.drawable.ic_missed_call;
                }
                // A type other than these three leaves callTypeIconId at 0, and setImageResource(0) shows
                // no icon.
                callLogViewHolder.callTypeIcon.setImageResource(callTypeIconId);
                callLogViewHolder.callTimeView.setText(callLogViewHolder.timeFormat.format(Long.valueOf(callLogViewHolder.entry.date)));
                // CALL_THROUGH rows use the short duration format. Every other type uses the full
                // format.
                if (callLogViewHolder.entry.type == CallLogType.CALL_THROUGH) {
                    callLogViewHolder.callDurationView.setText(DialerUtils.formatDurationShort(callLogViewHolder.entry.duration));
                } else {
                    callLogViewHolder.callDurationView.setText(DialerUtils.formatDuration(callLogViewHolder.entry.duration));
                }
                try {
                    // The audio and video buttons are always shown and the out-call button is
                    // always hidden, whatever the call type.
                    callLogViewHolder.audioCallButton.setVisibility(View.VISIBLE);
                    callLogViewHolder.outCallButton.setVisibility(View.GONE);
                    callLogViewHolder.videoCallButton.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Listeners are built anew on each bind around this holder, so a recycled view
                // never keeps a listener from an earlier row.
                callLogViewHolder.audioCallButton.setOnClickListener(new CallNumberClickListener(callLogViewHolder));
                callLogViewHolder.videoCallButton.setOnClickListener(new CallLogPrimaryClickListener(callLogViewHolder));
                callLogViewHolder.outCallButton.setOnClickListener(new CallLogSecondaryClickListener(callLogViewHolder));
                callLogViewHolder.personImage.setOnClickListener(new CallLogContactDetailsListener(callLogViewHolder));
                callLogViewHolder.itemParent.setOnClickListener(new CallLogHistoryDetailsListener(callLogViewHolder));
                callLogViewHolder.itemParent.setOnLongClickListener(new CallLogLongClickListener(callLogViewHolder));
                // The record icon appears only when the entry has a non-empty recorded file path.
                if (TextUtils.isEmpty(callLogViewHolder.entry.recordedFilePath)) {
                    callLogViewHolder.callRecordIcon.setVisibility(View.GONE);
                } else {
                    callLogViewHolder.callRecordIcon.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public final int getItemCount() {
            // Reports zero rows until a cursor arrives, and also when the loader returned null.
            return this.cursor == null ? 0 : this.cursor.getCount();
        }

        /**
         * The previous cursor is replaced outright. The notify goes through the fragment's adapter
         * field, which is this adapter, and redraws every row including the date headers.
         */
        final void swapCursor(Cursor cursor) {
            this.cursor = cursor;
            CallLogFragment.this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only loader id 0 is handled. Any other id gets null.
        if (id != 0) {
            return null;
        }
        return new CallLogLoader(this, getActivity());
    }

    @Override
    public final void onLoadFinished(androidx.loader.content.Loader loader, Object data) {
        // The cursor is null when the query failed, and the adapter then shows no rows.
        Cursor cursor = (Cursor) data;
        this.adapter.swapCursor(cursor);
    }

    @Override
    public final void onLoaderReset(androidx.loader.content.Loader loader) {
        // The adapter keeps its current cursor and only a redraw is requested.
        this.adapter.notifyDataSetChanged();
    }

    /**
     * The flag travels in the arguments bundle and is read back in onCreate(Bundle). If the key is
     * missing, the default stays false.
     */
    public static CallLogFragment newInstance(boolean onlyMissedCalls) {
        CallLogFragment callLogFragment = new CallLogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_IS_ONLY_MISSED_CALL_LOG", onlyMissedCalls);
        callLogFragment.setArguments(bundle);
        return callLogFragment;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Requires an arguments bundle, which newInstance always sets.
        if (getArguments().containsKey("KEY_IS_ONLY_MISSED_CALL_LOG")) {
            this.isOnlyMissedCallLog = getArguments().getBoolean("KEY_IS_ONLY_MISSED_CALL_LOG");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_call_log_list, viewGroup, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recent_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is created before the loader starts, because onLoadFinished and the receiver
        // call into it.
        this.adapter = new CallLogAdapter();
        recyclerView.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
        // Uses restartLoader rather than initLoader, so each new view runs a fresh query instead
        // of reusing earlier results.
        androidx.loader.app.LoaderManager.getInstance(this).restartLoader(0, null, this);
        IntentFilter intentFilter = new IntentFilter("com.elvalio.itelmobiledialer.signal");
        // Registered on the application context. onDestroyView() passes the same context and the same receiver
        // object.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(this.signalReceiver, intentFilter);
        return view;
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
    public final void onDestroyView() {
        // The loader and the receiver are torn down before super, so neither one calls the adapter
        // after its view is gone.
        androidx.loader.app.LoaderManager.getInstance(this).destroyLoader(0);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(this.signalReceiver);
        super.onDestroyView();
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The query is reset only when the fragment is shown and is being hidden. Becoming visible
        // leaves the query as it is.
        if (isVisible() && !isVisibleToUser && !this.query.equals("")) {
            this.query = "";
            androidx.loader.app.LoaderManager.getInstance(this).restartLoader(0, null, this);
        }
    }
}
