/*
 * Counts how many cache holders and display holders use this drawable, and recycles its bitmap
 * once both counts reach zero. Recycling happens only if the drawable was cached at least once and
 * the bitmap is still live. Both change methods update their count under the object lock, then run
 * the recycle check.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.SipProvider;

public class CountingBitmapDrawable extends BitmapDrawable {
	private int displayCount = 0;
	private int cacheCount = 0;
	private boolean cached;

	public CountingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	public final void changeCacheReference(boolean increment) {
		synchronized (this) {
			if (increment) {
				cacheCount++;
				cached = true;
			} else cacheCount--;
		}

		this.recycleIfUnused();
	}

	public final void changeDisplayReference(boolean increment) {
		synchronized (this) {
			if (increment) displayCount++;
			else displayCount--;
		}

		this.recycleIfUnused();
	}

	private synchronized void recycleIfUnused() {
		// A drawable that was never cached is left alone even at zero counts. A live bitmap is
		// recycled at most once.
		if (displayCount > 0 || cacheCount > 0 || !cached || !this.hasLiveBitmap()) return;

		if (SipProvider.debugLogging)
			Log.d("CountingBitmapDrawable",
					"No longer being used or cached so recycling. " + this.toString());

		getBitmap().recycle();
	}

	private synchronized boolean hasLiveBitmap() {
		final Bitmap bitmap = getBitmap();
		return (bitmap != null && !bitmap.isRecycled());
	}
}
