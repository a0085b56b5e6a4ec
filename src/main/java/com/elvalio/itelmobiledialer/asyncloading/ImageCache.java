package com.elvalio.itelmobiledialer.asyncloading;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.util.LruCache;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Memory cache of loaded images, sized to an eighth of the app's memory class. It lives in a
 * retained fragment, so a list keeps its images across configuration changes. Drawables it drops
 * lose their cache reference and are recycled once no view shows them.
 */
public final class ImageCache {
    private LruCache<String, CountingBitmapDrawable> memoryCache;

    /** Which cache to use: the name tells lists apart, the context gives the memory class. */
    public static final class ImageLoadRequest {
        final String name;
        final int memoryCacheKb;

        public ImageLoadRequest(Context context, String name) {
            this.name = name;
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            this.memoryCacheKb = activityManager.getMemoryClass() * 1024 / 8;
        }
    }

    private ImageCache(ImageLoadRequest request) {
        memoryCache = new LruCache<String, CountingBitmapDrawable>(request.memoryCacheKb) {
            @Override
            protected int sizeOf(String key, CountingBitmapDrawable value) {
                return Math.max(1, value.getBitmap().getByteCount() / 1024);
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, CountingBitmapDrawable oldValue,
                                        CountingBitmapDrawable newValue) {
                oldValue.changeCacheReference(false);
            }
        };
    }

    /** The cache kept for this request's name in the fragment manager, made anew when none is open. */
    static ImageCache getInstance(FragmentManager fragmentManager, ImageLoadRequest request) {
        String tag = "ImageCache" + request.name;
        RetainFragment fragment = (RetainFragment) fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new RetainFragment();
            fragmentManager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
        }
        if (fragment.cache == null || fragment.cache.memoryCache == null) {
            fragment.cache = new ImageCache(request);
        }
        return fragment.cache;
    }

    synchronized void put(String key, CountingBitmapDrawable drawable) {
        if (memoryCache == null || key == null || drawable == null) {
            return;
        }
        drawable.changeCacheReference(true);
        memoryCache.put(key, drawable);
    }

    synchronized CountingBitmapDrawable get(String key) {
        return memoryCache == null || key == null ? null : memoryCache.get(key);
    }

    synchronized void remove(String key) {
        if (memoryCache != null && key != null) {
            memoryCache.remove(key);
        }
    }

    /** Drops every image. */
    synchronized void clear() {
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
    }

    /** Drops every image and takes no more. */
    synchronized void close() {
        clear();
        memoryCache = null;
    }

    /** Holds the cache across configuration changes. */
    public static final class RetainFragment extends Fragment {
        ImageCache cache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }
    }
}
