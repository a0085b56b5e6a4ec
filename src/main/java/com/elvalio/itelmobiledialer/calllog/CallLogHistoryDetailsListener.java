/*
 * Opens the call history details screen for the tapped row, passing the entry's fields plus values
 * taken from what the row currently shows. The name and duration text come from the holder's
 * views, and the photo comes from stored profile photos or, failing that, the in-memory cache
 * keyed by the normalized number.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.elvalio.itelmobiledialer.data.AppDataCache;
import com.elvalio.itelmobiledialer.data.ProfilePhotos;
import com.elvalio.itelmobiledialer.util.DialerUtils;

final class CallLogHistoryDetailsListener implements View.OnClickListener {
    final CallLogFragment.CallLogAdapter.CallLogViewHolder holder;

    CallLogHistoryDetailsListener(CallLogFragment.CallLogAdapter.CallLogViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        String neededProcessedNumber = holder.entry.processedNumber;
        if (TextUtils.isEmpty(neededProcessedNumber)) {
            neededProcessedNumber = holder.entry.number;
        }
        String key = DialerUtils.normalizeDialedNumber(neededProcessedNumber);

        // A stored profile photo wins; the cache is consulted only when this returns null.
        String photoUri = ProfilePhotos.getPhotoPath(holder.adapter.fragment.getActivity(), key);
        if (photoUri == null && AppDataCache.photoByNumber.containsKey(key)) {
            photoUri = AppDataCache.photoByNumber.get(key);
        }

        Intent intent = new Intent(holder.adapter.fragment.getActivity(), CallHistoryDetailsActivity.class);
        intent.putExtra("name", holder.nameView.getText().toString());
        intent.putExtra("duration", holder.callDurationView.getText().toString());
        intent.putExtra("call_date_time", holder.entry.date);
        intent.putExtra("number", holder.entry.number);
        intent.putExtra("photo_uri", photoUri);
        intent.putExtra("file_path", holder.entry.recordedFilePath);
        intent.putExtra("_id", holder.entry.rowId);
        // The type travels as an ordinal, so reordering CallLogType changes what the receiver
        // reads.
        intent.putExtra("callType", holder.entry.type.ordinal());
        intent.putExtra("native_call_id", holder.entry.nativeCallId);
        // Integer division drops partial seconds before converting to minutes: a duration of
        // 125400 becomes 125, then 125 / 60.0 ≈ 2.083 times a rate of 0.5 gives about 1.04.
        double callCost = (double) (holder.entry.duration / 1000) / 60.0 * holder.entry.callRate;
        intent.putExtra("call_cost", callCost);
        holder.adapter.fragment.startActivity(intent);
    }
}
