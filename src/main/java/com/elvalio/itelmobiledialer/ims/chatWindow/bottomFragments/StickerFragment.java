/*
 * Shows a horizontal, one-row grid of stickers loaded through StickerFetcher. onCreateView wires
 * the adapter, starts a fetch from StickerManager's stickers URL and attaches the click listener
 * that sends the chosen sticker. StickerLoadListener fills the adapter when results arrive. Text
 * passed to insertText goes to the fetcher in place of a URL. Glide's memory category stays HIGH
 * from onCreate until onDestroy.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.elvalio.itelmobiledialer.ims.chatWindow.interfaces.TextInsertListener;
import com.elvalio.itelmobiledialer.ims.sticker.StickerAdapter;
import com.elvalio.itelmobiledialer.ims.sticker.StickerFetcher;
import com.elvalio.itelmobiledialer.ims.sticker.StickerManager;
import com.elvalio.itelmobiledialer.util.DebugLogger;
import com.elvalio.pbxdialer.R;

public final class StickerFragment extends Fragment implements TextInsertListener {

    private static final DebugLogger logger = new DebugLogger("Stickroid");
    /**
     * Lazily created shared instance: getInstance returns the same fragment on every call, and
     * each onCreateView replaces its recycler view and adapter.
     */
    private static StickerFragment instance = null;

    StickerAdapter stickerAdapter;
    RecyclerView recyclerView;

    public static StickerFragment getInstance() {
        if (instance == null)
            instance = new StickerFragment();
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Glide memory is raised to HIGH here and returned to NORMAL in onDestroy().
        Glide.get(getActivity()).setMemoryCategory(MemoryCategory.HIGH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stickeroid_fragment_layout, container, false);
        recyclerView = view.findViewById(R.id.rvStickerList);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        stickerAdapter = new StickerAdapter(getActivity());
        recyclerView.setAdapter(stickerAdapter);

        // The first load uses StickerManager's stickers URL and not any entered text.
        loadStickers(StickerManager.getStickersUrl());
        stickerAdapter.setListener(new StickerClickListener(this));

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Glide.get(getActivity()).setMemoryCategory(MemoryCategory.NORMAL);
    }

    private void loadStickers(String url) {
        StickerFetcher.getInstance(getActivity()).fetchStickers(url, new StickerLoadListener(this));
    }

    @Override
    public void insertText(String enteredText) {
        // Null or empty text is ignored, so the stickers already shown stay in place.
        if (!TextUtils.isEmpty(enteredText)) {
            loadStickers(enteredText);
        }
    }
}
