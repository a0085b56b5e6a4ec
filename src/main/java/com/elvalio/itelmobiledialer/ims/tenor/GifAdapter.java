package com.elvalio.itelmobiledialer.ims.tenor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvalio.itelmobiledialer.ims.tenor.tools.GlideLoader;
import com.elvalio.itelmobiledialer.ims.tenor.tools.params.GlideTaskParams;
import com.elvalio.pbxdialer.R;

import java.util.ArrayList;

/**
 * Shows GIF previews; tapping one passes that GIF to the listener.
 */
public final class GifAdapter extends RecyclerView.Adapter<GifAdapter.GifViewHolder> {
    final ArrayList<Gif> gifs = new ArrayList<>();
    GifSelectListener listener;
    private final Context context;

    public GifAdapter(Context context) {
        this.context = context;
    }

    public void setListener(GifSelectListener listener) {
        this.listener = listener;
    }

    /** Replaces the whole list with a copy of gifs. */
    public void setGifs(ArrayList<Gif> gifs) {
        this.gifs.clear();
        this.gifs.addAll(gifs);
        notifyDataSetChanged();
    }

    @Override
    public GifViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GifViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.stickeroid_single_item, parent, false));
    }

    @Override
    public void onBindViewHolder(GifViewHolder holder, int position) {
        final Gif gif = gifs.get(position);
        GlideLoader.load(context, new GlideTaskParams<>(holder.preview, gif.previewUrl));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGifSelected(gif);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return gifs.size();
    }

    static final class GifViewHolder extends RecyclerView.ViewHolder {
        final ImageView preview;

        GifViewHolder(View view) {
            super(view);
            preview = (ImageView) view.findViewById(R.id.ivPreview);
        }
    }
}
