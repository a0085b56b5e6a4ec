package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.a.a;
import androidx.loader.a.a.a_2;
import androidx.loader.content.c;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.database.Tariff;

import java.util.HashMap;

/**
 * Process-wide singleton caching presence rows by _id and by number; loadState is -1 when unloaded
 * or reset, 1 while loading, 0 once loaded.
 */
public final class PresenceCache {
	DataHelper database;
	private static PresenceCache instance;
	private HashMap<Long, Tariff> presenceById = null;
	private HashMap<String, Tariff> presenceByNumber = null;
	private a loaderManager;
	private int loadState = -1;
	private Context context;
	private PresenceLoaderCallbacks callbacks;

	final class PresenceLoaderCallbacks implements a_2 {
		final PresenceCache outer;

		private PresenceLoaderCallbacks() {
			this.outer = PresenceCache.this;
		}

		@Override
		public final void a(c loader, Object data) {
			Cursor cursor = (Cursor) data;
			int id = loader.j();

			// Only loader id 6276 fills the maps; a null or empty cursor still marks the load
			// done.
			if (6276 == id) {
				if (cursor != null && cursor.moveToFirst()) {
					do {
						// Tariff fields hold presence data: minRate the _id, currency the number,
						// maxRate the state, unit the note.
						Tariff tariff = new Tariff();
						tariff.minRate = cursor.getInt(cursor.getColumnIndex("_id"));
						tariff.currency = cursor.getString(cursor.getColumnIndex("number"));
						tariff.maxRate = cursor.getInt(cursor.getColumnIndex("presencestate"));
						tariff.unit = cursor.getString(cursor.getColumnIndex("presencenote"));
						synchronized (presenceById) {
							presenceById.put((long) tariff.minRate, tariff);
						}
						synchronized (presenceByNumber) {
							// Maps are not cleared first, so reloads overwrite by key and keep
							// vanished rows; a repeated number keeps its last row.
							presenceByNumber.put(tariff.currency, tariff);
						}
					} while (cursor.moveToNext());
				}
				loadState = 0;
			}
		}

		@Override
		public final c<Cursor> b_(int id) {
			loadState = 1;
			return new PresenceCursorLoader(this, PresenceCache.this.context);
		}

		@Override
		public final void a(c loader) {
			int id = loader.j();
			if (6276 == id) {
				loadState = -1;
				presenceById.clear();
				presenceByNumber.clear();
			}
		}
	}

	private PresenceCache(Context context, a loaderManager2) {
		this.context = context;
		this.loaderManager = loaderManager2;
		this.database = DataHelper.getInstance(this.context);
		this.presenceById = new HashMap();
		this.presenceByNumber = new HashMap();
		this.callbacks = new PresenceLoaderCallbacks();
		this.loaderManager.a(6276, this.callbacks);
	}

	/**
	 * Arguments matter only on the first call; later calls reuse the stored ones and re-request
	 * only after a reset to -1.
	 */
	public static PresenceCache getInstance(Context context, a loadmgr) {
		if (instance == null) {
			instance = new PresenceCache(context, loadmgr);
			return instance;
		} else if (instance.loadState == -1) {
			instance.loaderManager.b(6276, instance.callbacks);
		}

		return instance;
	}
}
