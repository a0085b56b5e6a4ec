/*
 * Keeps one process-wide cache of contact presence, indexed by row id and by number and filled
 * from a cursor loader with id 6276. The constructor registers the loader. onCreateLoader sets
 * loadState to 1 (loading), and onLoadFinished copies each row into both maps and sets it to 0
 * (loaded). onLoaderReset clears the maps and sets -1, which lets the next getInstance restart the
 * load.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.app.LoaderManager;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.Loader;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.database.Presence;

import java.util.HashMap;

public final class PresenceCache {
	DataHelper database;
	private static PresenceCache instance;
	private HashMap<Long, Presence> presenceById = null;
	private HashMap<String, Presence> presenceByNumber = null;
	private LoaderManager loaderManager;
	private int loadState = -1;
	private Context context;
	private PresenceLoaderCallbacks callbacks;

	final class PresenceLoaderCallbacks implements LoaderCallbacks {
		final PresenceCache outer;

		private PresenceLoaderCallbacks() {
			this.outer = PresenceCache.this;
		}

		@Override
		public final void onLoadFinished(Loader loader, Object data) {
			Cursor cursor = (Cursor) data;
			int id = loader.getId();

			// The maps are not cleared first, so a reload overwrites matching keys and keeps the
			// rest. A later row with a duplicate number replaces the earlier one in
			// presenceByNumber. A null or empty cursor still marks the cache loaded.
			if (6276 == id) {
				if (cursor != null && cursor.moveToFirst()) {
					do {
						Presence presence = new Presence();
						presence.id = cursor.getInt(cursor.getColumnIndex("_id"));
						presence.number = cursor.getString(cursor.getColumnIndex("number"));
						presence.state = cursor.getInt(cursor.getColumnIndex("presencestate"));
						presence.note = cursor.getString(cursor.getColumnIndex("presencenote"));
						synchronized (presenceById) {
							presenceById.put((long) presence.id, presence);
						}
						synchronized (presenceByNumber) {
							presenceByNumber.put(presence.number, presence);
						}
					} while (cursor.moveToNext());
				}
				loadState = 0;
			}
		}

		@Override
		public final Loader<Cursor> onCreateLoader(int id, android.os.Bundle args) {
			loadState = 1;
			return new PresenceCursorLoader(this, PresenceCache.this.context);
		}

		@Override
		public final void onLoaderReset(Loader loader) {
			int id = loader.getId();
			if (6276 == id) {
				loadState = -1;
				presenceById.clear();
				presenceByNumber.clear();
			}
		}
	}

	private PresenceCache(Context context, LoaderManager loaderManager) {
		this.context = context;
		this.loaderManager = loaderManager;
		this.database = DataHelper.getInstance(this.context);
		this.presenceById = new HashMap();
		this.presenceByNumber = new HashMap();
		// The maps and callbacks are built before initLoader because the callbacks write into
		// them.
		this.callbacks = new PresenceLoaderCallbacks();
		this.loaderManager.initLoader(6276, null, this.callbacks);
	}

	/**
	 * Arguments matter only on the first call; later calls reuse the stored context and, only after
	 * a reset to -1, re-request through the given loader manager.
	 */
	public static PresenceCache getInstance(Context context, LoaderManager loadmgr) {
		if (instance == null) {
			instance = new PresenceCache(context, loadmgr);
			return instance;
		} else if (instance.loadState == -1) {
			instance.loaderManager = loadmgr;
			instance.loaderManager.restartLoader(6276, null, instance.callbacks);
		}

		return instance;
	}
}
