/*
 * Supplies the loader result for PresenceCache by querying subscribed contacts through the cache's
 * DataHelper, reached via the owning callbacks.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.elvalio.itelmobiledialer.database.DataHelper;

final class PresenceCursorLoader extends AsyncCursorLoader {
	final PresenceCache.PresenceLoaderCallbacks owner;

	PresenceCursorLoader(PresenceCache.PresenceLoaderCallbacks owner, Context context) {
		super(context);
		this.owner = owner;
	}

	@Override
	public final Object loadInBackground() {
		return this.loadCursor();
	}

	@Override
	public final Cursor loadCursor() {
		Cursor cursor = null;
		try {
			cursor = this.owner.outer.database.getSubscribedContacts();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (cursor != null) {
			// getCount makes the cursor run its query here, not later on the thread that reads it.
			cursor.getCount();
			observeCursor(cursor, DataHelper.CONTACT_URI);
		}
		return cursor;
	}
}
