package com.elvalio.itelmobiledialer.ims.tenor;

import java.util.ArrayList;

/**
 * Receives the GIFs a search or the trending list found.
 */
public interface GifLoadCallback {
    void onGifsLoaded(ArrayList<Gif> gifList);
}
