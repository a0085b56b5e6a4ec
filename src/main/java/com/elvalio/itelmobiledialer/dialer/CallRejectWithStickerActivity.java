/*
 * Shows a two-column grid of sticker images while a call is being rejected. onCreate builds two
 * lists of drawable ids and picks one by UserSession.isNameInitialMale(). It hands that list to
 * StickerAdapter, which copies it and binds each entry to an ImageView with a
 * StickerSelectListener click handler. A CallEndReceiver listens for the local broadcast action
 * "com.elvalio.dialer.broadcastfromdialer". It is registered in onResume and unregistered in
 * onPause, so it receives nothing while the activity is paused.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elvalio.itelmobiledialer.data.UserSession;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.DebugLogger;
import com.elvalio.pbxdialer.R;

import java.util.ArrayList;

public class CallRejectWithStickerActivity extends BaseActivity {

    ArrayList<Integer> maleStickers = new ArrayList<>();
    /**
     * Ends up holding all nine male stickers followed by three more, twelve entries in all.
     */
    ArrayList<Integer> femaleStickers = new ArrayList<>();
    DebugLogger logger = new DebugLogger("CallReject");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.call_reject_with_sticker_layout);
        RecyclerView rvCalRejectStickerView = (RecyclerView) findViewById(R.id.rvCalRejectStickerView);

        // Two columns laid out top to bottom; items of different heights stagger instead of lining
        // up in rows.
        rvCalRejectStickerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // The adapter is attached while still empty (item count 0); the later setItems call fills
        // it and triggers the redraw.
        StickerAdapter adapter = new StickerAdapter();
        rvCalRejectStickerView.setAdapter(adapter);

        maleStickers.add(R.drawable.call_reject_sticker_1);
        maleStickers.add(R.drawable.call_reject_sticker_2);
        maleStickers.add(R.drawable.call_reject_sticker_3);
        maleStickers.add(R.drawable.call_reject_sticker_4);
        maleStickers.add(R.drawable.call_reject_sticker_8);
        maleStickers.add(R.drawable.call_reject_sticker_9);
        maleStickers.add(R.drawable.call_reject_sticker_10);
        maleStickers.add(R.drawable.call_reject_sticker_11);
        maleStickers.add(R.drawable.call_reject_sticker_12);

        // The male list is copied first, so the three extra stickers appear after the shared nine
        // in grid order.
        femaleStickers.addAll(maleStickers);
        femaleStickers.add(R.drawable.call_reject_sticker_5);
        femaleStickers.add(R.drawable.call_reject_sticker_6);
        femaleStickers.add(R.drawable.call_reject_sticker_7);

        if (UserSession.isNameInitialMale()) {
            logger.log("male");
            adapter.setItems(maleStickers);
        } else {
            logger.log("female");
            adapter.setItems(femaleStickers);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(stickerReceiver, new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stickerReceiver);
    }

    /**
     * Field initializers run before onCreate, so the receiver already exists when onResume first
     * registers it.
     */
    private BroadcastReceiver stickerReceiver = new CallEndReceiver(this);

    final class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<Integer> items = new ArrayList<>();
        final CallRejectWithStickerActivity activity = CallRejectWithStickerActivity.this;

        private StickerAdapter() {

        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewId) {
            // Inflated against the parent for its layout params, but not attached, because
            // RecyclerView adds the view itself.
            View resourceView = LayoutInflater.from(CallRejectWithStickerActivity.this).inflate(R.layout.single_call_reject_sticker, parent, false);
            return new StickerViewHolder(resourceView);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder view, int position) {
            final StickerViewHolder holder = (StickerViewHolder) view;
            // Positions past the end of items leave the holder with whatever image and listener it
            // last had.
            if (position < items.size()) {
                holder.preview.setImageResource(items.get(position).intValue());
                // The listener gets the holder and the position as it was at bind time.
                holder.preview.setOnClickListener(new StickerSelectListener(holder, position));
            }
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        /**
         * Copies the given list after clearing, so each call replaces rather than appends, and
         * later changes to the caller's list are not seen until setItems is called again.
         */
        public final void setItems(ArrayList<Integer> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        final class StickerViewHolder extends RecyclerView.ViewHolder {

            ImageView preview;
            final StickerAdapter stickerAdapter = StickerAdapter.this;

            public StickerViewHolder(View itemView) {
                super(itemView);
                preview = (ImageView) itemView.findViewById(R.id.ivPreview);
            }
        }
    }
}
