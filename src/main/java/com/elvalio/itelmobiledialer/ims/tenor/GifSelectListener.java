package com.elvalio.itelmobiledialer.ims.tenor;

/**
 * Receives the GIF whose preview was tapped.
 */
public interface GifSelectListener {
    void onGifSelected(Gif gif);
}
