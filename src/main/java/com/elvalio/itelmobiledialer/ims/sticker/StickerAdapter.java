/*
 * RecyclerView adapter that shows sticker thumbnails and reports taps. setStickers replaces the
 * contents of the adapter's own list and redraws. onCreateViewHolder inflates a cell whose
 * ImageView Glide fills with the thumbnail. onBindViewHolder attaches an ItemClickListener, which
 * reads the stickers list and listener fields back through the holder's outer reference.
 */
package com.elvalio.itelmobiledialer.ims.sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvalio.itelmobiledialer.util.DebugLogger;
import com.elvalio.pbxdialer.R;

import java.util.ArrayList;

public final class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The adapter owns this list; setStickers copies the elements into it, so later changes to the
     * caller's list do not show here.
     */
    ArrayList<Sticker> stickers = new ArrayList<>();
    DebugLogger log = new DebugLogger("Stickroid");
    StickerSelectListener listener = null;
    private Context context;

    public StickerAdapter(Context context) {
        this.context = context;
    }

    public final void setListener(StickerSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder creates only StickerViewHolder instances.
        final StickerViewHolder stickerViewHolder = (StickerViewHolder) holder;

        // A new click listener is set on every bind because a recycled view can come back at a
        // different position.
        stickerViewHolder.itemView.setOnClickListener(new ItemClickListener(stickerViewHolder, position));
        // Loads the thumbnail as a centre-cropped bitmap without animation;
        // DiskCacheStrategy.SOURCE keeps the downloaded original on disk.
        com.bumptech.glide.Glide.with(context).load(stickers.get(position).thumbUrl).asBitmap().centerCrop().dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(stickerViewHolder.preview);
        log.debug("pos = " + position);
    }

    @Override
    public final int getItemCount() {
        return stickers.size();
    }

    public final void setStickers(ArrayList<Sticker> stickers) {
        this.stickers.clear();
        this.stickers.addAll(stickers);
        notifyDataSetChanged();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stickeroid_single_item, parent, false);
        return new StickerViewHolder(view);
    }

    final class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView preview;
        final StickerAdapter outer;

        public StickerViewHolder(View view) {
            super(view);
            preview = (ImageView) view.findViewById(R.id.ivPreview);
            outer = StickerAdapter.this;
        }

    }

}
