/*
 * Delayed task that restarts the gallery's loader 0, rerunning the media-store query so that a
 * newly scanned photo appears.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.supportiveActivities;

final class GalleryLoaderRunnable implements Runnable {
    final FullScreenImageGalleryActivity activity;
    GalleryLoaderRunnable( FullScreenImageGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        androidx.loader.app.LoaderManager.getInstance( activity ).restartLoader( 0, null, activity );
    }
}
