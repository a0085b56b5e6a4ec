/*
 * Toggles one tile's path in the gallery's shared selection list and keeps that tile's check mark
 * and the send button in step. Removing the last path shrinks the button away over 250 ms, and
 * adding any path grows it to full size.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.supportiveActivities;

import android.view.View;

final class GallerySelectClickListener implements View.OnClickListener {
    final FullScreenImageGalleryActivity.ImageAdapter.ImageViewHolder holder;
    final String filePath;

    GallerySelectClickListener(FullScreenImageGalleryActivity.ImageAdapter.ImageViewHolder holder, String filePath){
        this.holder = holder;
        this.filePath = filePath;
    }

    @Override
    public final void onClick( View v )
    {
        if ( holder.imageAdapter.outerActivity().selectedFilePaths.contains( filePath ) )
        {
            holder.imageAdapter.outerActivity().selectedFilePaths.remove( filePath );
            if ( holder.imageAdapter.outerActivity().selectedFilePaths.size() == 0 )
            {
                holder.imageAdapter.outerActivity().nextFab.animate().scaleY( 0f ).scaleX( 0f ).setDuration( 250 ).start();
            }
            holder.checkBox.setChecked( false );
        } else
        {
            holder.imageAdapter.outerActivity().selectedFilePaths.add( filePath );

            holder.imageAdapter.outerActivity().nextFab.animate().scaleY( 1f ).scaleX( 1f ).setDuration( 250 ).start();

            holder.checkBox.setChecked( true );
        }
        // This runs after either branch; for example, unchecking one of three picks leaves the
        // count at 2.
        holder.imageAdapter.outerActivity().nextFab.setCount( holder.imageAdapter.outerActivity().selectedFilePaths.size() );
    }
}
