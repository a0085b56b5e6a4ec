/*
 * Android started service that loads subscriber, contact and group data into AppDataCache and
 * keeps it current. onCreate builds a main-looper handler, registers three content observers and
 * calls loadAll, which posts four loader runnables to that handler; each onStartCommand calls
 * loadAll again. The package-private flags are shared with the loaders and observers: a loader
 * sets its flag while it works, and the matching observer skips its reload while the flag is set.
 * lastSubscriberLoadTime spaces subscriber reloads three seconds apart.
 */
package com.elvalio.itelmobiledialer.service.data;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;

import com.elvalio.itelmobiledialer.data.AppDataCache;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.util.DebugLogger;
import com.elvalio.itelmobiledialer.util.SignalBroadcaster;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.itelmobiledialer.xdatabase.DatabaseManager;

public class CommonDataLoaderService extends Service {
    DebugLogger log;
    boolean subscriberLoading;
    boolean contactLoading;
    boolean noopLoading;
    /**
     * Static so the static GroupLoadTask can set and clear it from its background thread.
     */
    static boolean groupsLoading;
    /**
     * Created in onCreate before loadAll, because the loaders are posted to it.
     */
    Handler handler;
    private final ContentObserver subscriberObserver;
    private final ContentObserver contactObserver;
    private final ContentObserver groupObserver;
    /**
     * Zero means no subscriber load has happened yet, so the first load always passes the time
     * check.
     */
    long lastSubscriberLoadTime;

    public CommonDataLoaderService() {
        this.log = new DebugLogger("CommonDataLoaderServiceLog");
        this.subscriberLoading = false;
        this.contactLoading = false;
        this.noopLoading = false;
        this.lastSubscriberLoadTime = 0L;
        this.subscriberObserver = new SubscriberObserver(this);
        this.contactObserver = new ContactObserver(this);
        this.groupObserver = new GroupObserver(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.handler = new Handler(this.getMainLooper());
        // Subscriber data reloads on CONTACT_URI changes and contact data on subscriberUri
        // changes.
        this.getContentResolver().registerContentObserver(DataHelper.CONTACT_URI, true, this.subscriberObserver);
        this.getContentResolver().registerContentObserver(DataHelper.groupsUri, true, this.groupObserver);
        this.getContentResolver().registerContentObserver(DataHelper.subscriberUri, true, this.contactObserver);

        try {
            this.loadAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadAll() {
        this.log.info("loadAll");
        // The runnables run one after another on the main thread in this order; the group loader
        // only starts a background task.
        this.handler.post(new SubscriberInfoLoader(this));
        this.handler.post(new ContactInfoLoader(this));
        this.handler.post(new NoopLoader(this));
        this.handler.post(new GroupInfoLoader(this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ToastUtil.d("onStartCommand");
        this.loadAll();
        // 1 is START_STICKY. Because onCreate already called loadAll, the first start loads twice,
        // and the second subscriber load falls inside the three-second window and is skipped.
        return 1;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        this.getContentResolver().unregisterContentObserver(this.subscriberObserver);
        this.getContentResolver().unregisterContentObserver(this.groupObserver);
        this.getContentResolver().unregisterContentObserver(this.contactObserver);
        super.onDestroy();
    }

    static final class GroupLoadTask extends AsyncTask {
        @Override
        protected final Object doInBackground(Object[] params) {
            return loadGroups();
        }

        /**
         * Adds or overwrites id-to-name and id-to-members entries from columns 0, 1 and 2, storing
         * null values as empty strings; the maps are not cleared first. The flag is cleared and
         * the signal sent even if the query throws.
         */
        private static Void loadGroups() {
            groupsLoading = true;
            Cursor cursor = null;
            try {
                cursor = DatabaseManager.GroupStore.GroupCursors.queryAllGroups();
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String id = cursor.getString(0);
                        String name = cursor.getString(1);
                        String members = cursor.getString(2);
                        AppDataCache.groupNames.put(id, name != null ? name : "");
                        AppDataCache.groupMembers.put(id, members != null ? members : "");
                    } while (cursor.moveToNext());

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            groupsLoading = false;
            SignalBroadcaster.broadcast(SignalBroadcaster.SignalType.CONTACT_LOADED_IN_COMMON_DATA);
            return null;
        }
    }

}
