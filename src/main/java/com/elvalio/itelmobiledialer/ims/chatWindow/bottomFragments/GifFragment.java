/*
 * Shows a horizontal, one-row grid of GIFs fetched through TenorManager and lets typed text
 * re-query it. onCreateView wires the adapter and click listener and starts a first fetch with a
 * null query. GifLoadListener receives the results, fills the adapter and toggles the empty-state
 * view. Text passed to insertText starts a new fetch, and picking a GIF sends it through
 * GifClickListener. Glide's memory category is HIGH from onCreate until onDestroy, which restores
 * it and releases TenorManager.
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
import com.elvalio.itelmobiledialer.ims.tenor.GifAdapter;
import com.elvalio.itelmobiledialer.ims.tenor.TenorManager;
import com.elvalio.itelmobiledialer.util.DebugLogger;
import com.elvalio.pbxdialer.R;

public final class GifFragment extends Fragment implements TextInsertListener {
    private static final DebugLogger logger = new DebugLogger("TenorGif");
    /**
     * Lazily created shared instance: getInstance returns the same fragment on every call, and
     * each onCreateView replaces its recycler view, empty view and adapter.
     */
    private static GifFragment instance = null;

    GifAdapter gifAdapter;
    RecyclerView recyclerView;
    View emptyView;

    public static GifFragment getInstance() {
        if (instance == null)
            instance = new GifFragment();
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
        View view = inflater.inflate(R.layout.tenor_fragment_layout, container, false);
        recyclerView = view.findViewById(R.id.rvGifList);
        emptyView = view.findViewById(R.id.tvNoGif);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        gifAdapter = new GifAdapter(getActivity());
        recyclerView.setAdapter(gifAdapter);
        gifAdapter.setListener(new GifClickListener(this));
        // The first load is made with a null query, before any text has been entered.
        loadGifs(null);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // TenorManager is released here, in onDestroy(), together with restoring Glide's NORMAL memory
        // category.
        TenorManager.getInstance();
        TenorManager.release();
        Glide.get(getActivity()).setMemoryCategory(MemoryCategory.NORMAL);
    }

    private void loadGifs(String query) {
        TenorManager.getInstance().fetchGifs(getActivity(), query, new GifLoadListener(this));
    }

    @Override
    public void insertText(String enteredText) {
        // Null or empty text is ignored, so the results already shown stay in place.
        if (!TextUtils.isEmpty(enteredText)) {
            loadGifs(enteredText);
        }
    }
}
