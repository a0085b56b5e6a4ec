/*
 * Receives a finished GIF fetch and hands the list to the fragment's adapter. It shows the "no
 * GIF" view only when the list is empty, so the list must be non-null.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments;

import android.view.View;

import com.elvalio.itelmobiledialer.ims.tenor.Gif;
import com.elvalio.itelmobiledialer.ims.tenor.GifLoadCallback;

import java.util.ArrayList;

final class GifLoadListener implements GifLoadCallback {
    final GifFragment fragment;

    GifLoadListener(GifFragment gifFragment) {
        this.fragment = gifFragment;
    }

    @Override
    public final void onGifsLoaded(ArrayList<Gif> gifList) {
        fragment.gifAdapter.setGifs(gifList);
        fragment.emptyView.setVisibility(gifList.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
