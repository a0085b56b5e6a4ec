/*
 * Full-screen picker for device images and videos, laid out as a three-column grid whose first
 * tile opens the camera. A cursor loader queries the media store with the newest items first, and
 * every onResume reruns it. onLoadFinished hands the cursor to the adapter, which binds tile n to
 * cursor row n - 1. The chosen paths live in selectedFilePaths, which the click listeners toggle,
 * count on the send button and finally pass to the caption screen.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.supportiveActivities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andremion.counterfab.CounterFab;
import com.elvalio.itelmobiledialer.customview.SquareImageView;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.pbxdialer.R;

import java.io.File;
import java.util.ArrayList;

public class FullScreenImageGalleryActivity extends BaseActivity implements androidx.loader.app.LoaderManager.LoaderCallbacks
{
    RecyclerView recyclerView;
    ImageAdapter adapter;
    CounterFab nextFab;
    /**
     * Chosen file paths in the order they were picked. The list is seeded from the launching
     * intent, changed by GallerySelectClickListener and by camera results, read by
     * GallerySendListener, and its size drives nextFab's count.
     */
    ArrayList<String> selectedFilePaths = new ArrayList<>();
    RelativeLayout container;
    View handleView;
    
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        
        DialerUtils.setupStatusBar( this );
        
        setContentView( R.layout.full_screen_image_gallery_activity_layout );

        // A caller coming back for more picks passes the earlier selection under this key, so
        // those tiles show as checked and the counter starts at their count.
        if ( getIntent() != null && getIntent().hasExtra( "KEY_ALREADY_SELECTED_FILE_PATHS" ) )
        {
            selectedFilePaths.addAll( getIntent().getStringArrayListExtra( "KEY_ALREADY_SELECTED_FILE_PATHS" ) );
        }
        
        handleView = findViewById( R.id.handle );
        container = findViewById( R.id.container );
        recyclerView = findViewById( R.id.recyclerView );
        GridLayoutManager layoutManager = new GridLayoutManager( this, 3 );
        
        recyclerView.setLayoutManager( layoutManager );
        adapter = new ImageAdapter();
        recyclerView.setAdapter( adapter );
        
        nextFab = findViewById( R.id.fabNext );
        // The send button is always wired, but GallerySendListener ignores taps while nothing is
        // selected.
        nextFab.setOnClickListener( new GallerySendListener( this ) );

        // With no prior selection the button shrinks to zero scale in 10 ms and stays hidden until
        // the first pick; otherwise it shows at full size with the carried-over count.
        if ( selectedFilePaths.size() == 0 )
        {
            nextFab.animate().scaleY( 0f ).scaleX( 0f ).setDuration( 10 ).start();

            nextFab.setCount( 0 );
        } else
        {
            nextFab.animate().scaleY( 1f ).scaleX( 1f ).setDuration( 10 ).start();

            nextFab.setCount( selectedFilePaths.size() );
        }
    }
    
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // 59 is the request code that GalleryCameraClickListener uses when it starts the camera
        // screen.
        if ( requestCode == 59 )
        {
            if ( resultCode == Activity.RESULT_OK )
            {
                // The camera screen returns the saved file under resultFilePath, and an empty or
                // missing path is ignored without any toast.
                String path = data.getStringExtra( "resultFilePath" );
                if ( !TextUtils.isEmpty( path ) )
                {
                    // Asks the media scanner to index the new file so that a later media-store
                    // query can return it.
                    sendBroadcast( new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile( new File( path ) ) ) );
                    
                    // The photo is selected at once, so its tile appears checked once the query
                    // reruns.
                    selectedFilePaths.add( path );
                    
                    Handler handler = new Handler();
                    // Reruns the query after 500 ms, giving the scanner time to index the file;
                    // GalleryLoaderRunnable restarts loader 0 with this activity as its callbacks.
                    handler.postDelayed( new GalleryLoaderRunnable( this ), 500 );
                }
            } else
            {
                // Any result other than OK for the camera request only shows a cancelled toast.
                ToastUtil.show( getString( R.string.cancelled ) );
            }
        }
    }
    
    @Override
    public final androidx.loader.content.Loader<Cursor> onCreateLoader( int id, Bundle args )
    {
        Uri queryUri = MediaStore.Files.getContentUri( "external" );
        
        // Keeps only rows whose media type is image or video and whose size is above zero, so
        // zero-byte entries never reach the grid.
        String MEDIA_TYPE_SELECTION = "(" +
                MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE +
                " OR " +
                MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ")" +
                " AND (" +
                MediaStore.MediaColumns.SIZE + " > 0 )";
        
        // DATA supplies the path that is loaded and selected, and MIME_TYPE decides whether the
        // video badge shows.
        String[] CURSOR_LOADER_PROJECTION = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.TITLE,
                MediaStore.Files.FileColumns.SIZE
        };
        
        // Newest additions come first, so a just-taken photo lands in the tile right after the
        // camera tile.
        String MEDIA_SORT_ORDER = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";
        return new androidx.loader.content.CursorLoader( this, queryUri,
                CURSOR_LOADER_PROJECTION,
                MEDIA_TYPE_SELECTION, null,
                MEDIA_SORT_ORDER );
    }
    
    /**
     * A cursor with at least one row replaces the adapter's cursor. An empty or missing result
     * clears the grid down to just the camera tile.
     */
    @Override
    public final void onLoadFinished( androidx.loader.content.Loader loader, Object data )
    {
        Cursor result = ( Cursor )data;
        
        if ( result != null && result.moveToFirst() )
        {
            adapter.setCursor( result );
        } else
        {
            adapter.setCursor( null );
        }
    }
    
    @Override
    public final void onLoaderReset( androidx.loader.content.Loader loader )
    {
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        // Restarting loader 0, rather than only initialising it, reruns the query on every return
        // to this screen, so media added elsewhere shows up.
        androidx.loader.app.LoaderManager.getInstance( this ).restartLoader( 0, null, this );
        
    }
    
    /**
     * Grid adapter over the media-store cursor with one extra leading tile for the camera: a null
     * cursor gives 1 item, and a cursor of n rows gives n + 1.
     */
    final class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private Cursor cursor;
        
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
        {
            View itemView = LayoutInflater.from( parent.getContext() ).inflate( R.layout.image_gallery_single_item, parent, false );
            
            return new ImageViewHolder( itemView );
        }
        
        @Override
        public final void onBindViewHolder( RecyclerView.ViewHolder holder, int position )
        {
            ImageViewHolder viewHolder = ( ImageViewHolder )holder;
            
            // position 0 is the camera entry, the gallery items follow it
            if ( position == 0 )
            {
                viewHolder.checkBox.setVisibility( View.GONE );
                viewHolder.thumbnail.setImageResource( R.drawable.blue_gallery_photo );
                
                // The listener is set on every bind because holders are recycled, and a holder
                // that last showed media must drop its selection listener here.
                viewHolder.thumbnail.setOnClickListener( new GalleryCameraClickListener( viewHolder ) );
                
                viewHolder.videoIndicator.setVisibility( View.GONE );
                
            } else
            {
                if ( viewHolder.imageAdapter.cursor != null )
                {
                    // Tile n shows cursor row n - 1; for example, tile 4 binds row 3.
                    if ( viewHolder.imageAdapter.cursor.moveToPosition( position - 1 ) )
                    {
                        int columnIndex = viewHolder.imageAdapter.cursor.getColumnIndex( MediaStore.Images.Media.DATA );
                        String path = viewHolder.imageAdapter.cursor.getString( columnIndex );

                        columnIndex = viewHolder.imageAdapter.cursor.getColumnIndex( MediaStore.Files.FileColumns.MIME_TYPE );
                        String mimeType = viewHolder.imageAdapter.cursor.getString( columnIndex );

                        com.bumptech.glide.Glide.with( viewHolder.imageAdapter.outerActivity() )
                                .load( path )
                                .dontAnimate()
                                .crossFade()
                                .centerCrop()
                                .error( R.drawable.invalid_image_file )
                                .into( viewHolder.thumbnail );

                        // Any MIME type without "image" in it, such as video/mp4, shows the video
                        // badge.
                        if ( mimeType.contains( "image" ) )
                        {
                            viewHolder.videoIndicator.setVisibility( View.GONE );
                        } else
                        {
                            viewHolder.videoIndicator.setVisibility( View.VISIBLE );
                        }

                        // Set on every bind because the camera tile hides this button and recycled
                        // holders keep their old state.
                        viewHolder.checkBox.setVisibility( View.VISIBLE );
                        viewHolder.checkBox.setChecked( viewHolder.imageAdapter.outerActivity().selectedFilePaths.contains( path ) );

                        // Each bind attaches a fresh listener holding this tile's path, replacing
                        // the camera listener or an earlier path left on a recycled holder.
                        viewHolder.thumbnail.setOnClickListener( new GallerySelectClickListener( viewHolder, path ) );
                    }

                    
                }
                
            }
            
        }
        
        @Override
        public final int getItemCount()
        {
            if ( this.cursor == null )
            {
                return 1;
            } else
            {
                return this.cursor.getCount() + 1;
            }
        }
        
        public final void setCursor( Cursor cursor )
        {
            this.cursor = cursor;
            
            this.notifyDataSetChanged();
        }

        FullScreenImageGalleryActivity outerActivity()
        {
            return FullScreenImageGalleryActivity.this;
        }
        
        final class ImageViewHolder extends RecyclerView.ViewHolder
        {
            final ImageAdapter imageAdapter = ImageAdapter.this;

            SquareImageView thumbnail;

            ImageView videoIndicator;
            
            AppCompatRadioButton checkBox;
            
            public ImageViewHolder( View itemView )
            {
                super( itemView );
                
                this.thumbnail = itemView.findViewById( R.id.ivPreview );
                this.checkBox = itemView.findViewById( R.id.radioButton );
                this.videoIndicator = itemView.findViewById( R.id.ivVideoIndicator );
            }
        }
    }
    
}
