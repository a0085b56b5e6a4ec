/*
 * Bound service that gives the sync framework a sync adapter whose syncs ask the running app to
 * reload its contacts. onBind creates one SyncAdapter on the first bind and keeps it in a static
 * field, so later binds return that same adapter's binder. Each onPerformSync calls the outer
 * performSync, which sends a local broadcast with the action "reload_contacts_action" and an empty
 * string array under "reload_contacts". No contact data is read or written here.
 */
package com.elvalio.itelmobiledialer.service;

import android.accounts.Account;
import android.accounts.OperationCanceledException;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ContactsSyncAdapterService extends Service {

	/**
	 * An inner-class instance, so it also holds the service that first created it.
	 */
	private static SyncAdapter syncAdapter;
	private static ContentResolver contentResolver;

	public ContactsSyncAdapterService() {
		super();
		Log.i("ContactsSyncAdapter", "ContactsSyncAdapterService constructor");

	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("ContactsSyncAdapter", "ContatsSyncAdapterSerice onBind function");
		Log.i("ContactsSyncAdapter", "ContatsSyncAdapterSerice getSyncAdapter");
		if (syncAdapter == null) {
			syncAdapter = new SyncAdapter(this);
		}

		return syncAdapter.getSyncAdapterBinder();
	}

	/**
	 * Sync adapter that asks the app to reload its contacts whenever a sync is performed.
	 */
	public final class SyncAdapter extends AbstractThreadedSyncAdapter {

		private Context context;

		public SyncAdapter(final Context context) {
			// true asks the framework to auto-initialize the adapter.
			super(context, true);
			Log.i("ContactsSyncAdapter", "Sync adapter created");
			this.context = context;
		}

		@Override
		public final void onPerformSync(final Account account, final Bundle bundle, final String s, final ContentProviderClient contentProviderClient,
		                                final SyncResult syncResult) {

			Log.i("ContactsSyncAdapter", "Sync adapter called");

			try {
				ContactsSyncAdapterService.this.performSync();

			}

			catch (OperationCanceledException e) {
				e.printStackTrace();
			}
		}
	}

	private void performSync() throws OperationCanceledException {

		Log.i("ContactsSyncAdapter", "ContatsSyncAdapterSerice performSync");
		// LocalBroadcastManager delivers only to receivers registered in this process.
		Intent intent = new Intent("reload_contacts_action");
		intent.putExtra("reload_contacts", new String[0]);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

	}
}
