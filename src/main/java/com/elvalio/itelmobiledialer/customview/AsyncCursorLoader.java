package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.AsyncTaskLoader;

/**
 * Base of the app's cursor loaders: runs the subclass's database query off the main thread,
 * reloads when a change is notified on the Uri the cursor was observed on, and closes cursors
 * that are replaced, cancelled or reset.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class AsyncCursorLoader extends AsyncTaskLoader {
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    private Cursor cursor;

    public AsyncCursorLoader(Context context) {
        super(context);
    }

    /** Runs on the loader's background thread; a null cursor counts as no rows. */
    public abstract Cursor loadCursor();

    @Override
    public Object loadInBackground() {
        return loadCursor();
    }

    /** Ties the cursor to the Uri: a change notified there reloads this loader. */
    protected final void observeCursor(Cursor cursor, Uri uri) {
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        cursor.registerContentObserver(observer);
    }

    @Override
    public void deliverResult(Object data) {
        Cursor newCursor = (Cursor) data;
        if (isReset()) {
            if (newCursor != null) {
                newCursor.close();
            }
            return;
        }
        Cursor oldCursor = cursor;
        cursor = newCursor;
        if (isStarted()) {
            super.deliverResult(newCursor);
        }
        if (oldCursor != null && oldCursor != newCursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Object data) {
        Cursor canceled = (Cursor) data;
        if (canceled != null && !canceled.isClosed()) {
            canceled.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}
