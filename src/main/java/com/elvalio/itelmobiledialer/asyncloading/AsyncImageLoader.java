package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;

/**
 * Loads images for list rows off the main thread: a row shows the loading image until its bitmap
 * arrives, a row that is rebound cancels its earlier load, and loaded images go into the
 * ImageCache. Subclasses say how a bitmap is made from the row's data, at width x height.
 */
public abstract class AsyncImageLoader {
    protected final int width;
    protected final int height;
    private final Resources resources;
    private Bitmap loadingBitmap;
    private ImageCache imageCache;
    private boolean exitTasksEarly;
    private boolean pauseWork;
    private final Object pauseLock = new Object();

    protected AsyncImageLoader(Context context, int width, int height) {
        this.resources = context.getResources();
        this.width = width;
        this.height = height;
    }

    /** Makes the bitmap for data on a background thread; null leaves the loading image. */
    protected abstract Bitmap loadBitmap(Object data);

    public void setLoadingImage(Bitmap bitmap) {
        loadingBitmap = bitmap;
    }

    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageLoadRequest request) {
        imageCache = ImageCache.getInstance(fragmentManager, request);
    }

    /**
     * Shows the image for data in view: from the cache, or else loaded in the background. With
     * refresh the cached image is dropped and loaded again.
     */
    public void loadImage(Object data, ImageView view, boolean refresh) {
        if (data == null) {
            return;
        }
        String key = String.valueOf(data);
        if (imageCache != null) {
            if (refresh) {
                imageCache.remove(key);
            } else {
                CountingBitmapDrawable cached = imageCache.get(key);
                if (cached != null) {
                    cancelLoad(view);
                    show(view, cached);
                    return;
                }
            }
        }
        LoadTask running = loadTaskOf(view);
        if (running != null) {
            if (key.equals(running.key) && !refresh) {
                return;
            }
            running.cancel(true);
        }
        LoadTask task = new LoadTask(data, key, view);
        show(view, new LoadingDrawable(resources, loadingBitmap, task));
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static void cancelLoad(ImageView view) {
        LoadTask running = loadTaskOf(view);
        if (running != null) {
            running.cancel(true);
        }
    }

    private static LoadTask loadTaskOf(ImageView view) {
        Drawable drawable = view == null ? null : view.getDrawable();
        if (drawable instanceof LoadingDrawable) {
            return ((LoadingDrawable) drawable).task.get();
        }
        return null;
    }

    /** Sets the drawable and moves the display references from the old one to it. */
    private static void show(ImageView view, Drawable drawable) {
        Drawable old = view.getDrawable();
        if (drawable instanceof CountingBitmapDrawable) {
            ((CountingBitmapDrawable) drawable).changeDisplayReference(true);
        }
        view.setImageDrawable(drawable);
        if (old instanceof CountingBitmapDrawable) {
            ((CountingBitmapDrawable) old).changeDisplayReference(false);
        }
    }

    /** While true, loads in flight finish without touching their views. */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
        setPauseWork(false);
    }

    /** While true, background loads wait, e.g. during a fling. */
    public void setPauseWork(boolean pauseWork) {
        synchronized (pauseLock) {
            this.pauseWork = pauseWork;
            if (!pauseWork) {
                pauseLock.notifyAll();
            }
        }
    }

    /** Starts over with an empty cache, so changed pictures are loaded afresh. */
    public void clearCache() {
        if (imageCache != null) {
            imageCache.clear();
        }
    }

    /** Frees the cached images when the screen goes to the background. */
    public void flushCache() {
        clearCache();
    }

    public void closeCache() {
        if (imageCache != null) {
            imageCache.close();
            imageCache = null;
        }
    }

    /** The placeholder a view shows while its load runs; it remembers that load. */
    private static final class LoadingDrawable extends BitmapDrawable {
        final WeakReference<LoadTask> task;

        LoadingDrawable(Resources resources, Bitmap bitmap, LoadTask task) {
            super(resources, bitmap);
            this.task = new WeakReference<>(task);
        }
    }

    private final class LoadTask extends AsyncTask<Void, Void, CountingBitmapDrawable> {
        final Object data;
        final String key;
        private final WeakReference<ImageView> viewRef;

        LoadTask(Object data, String key, ImageView view) {
            this.data = data;
            this.key = key;
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        protected CountingBitmapDrawable doInBackground(Void... params) {
            synchronized (pauseLock) {
                while (pauseWork && !isCancelled()) {
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
            }
            if (isCancelled() || exitTasksEarly) {
                return null;
            }
            Bitmap bitmap = loadBitmap(data);
            if (bitmap == null) {
                return null;
            }
            CountingBitmapDrawable drawable = new CountingBitmapDrawable(resources, bitmap);
            ImageCache cache = imageCache;
            if (cache != null) {
                cache.put(key, drawable);
            }
            return drawable;
        }

        @Override
        protected void onPostExecute(CountingBitmapDrawable drawable) {
            ImageView view = viewRef.get();
            if (drawable == null || exitTasksEarly || view == null || loadTaskOf(view) != this) {
                return;
            }
            show(view, drawable);
        }
    }
}
