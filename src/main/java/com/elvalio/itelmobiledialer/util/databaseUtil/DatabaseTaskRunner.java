package com.elvalio.itelmobiledialer.util.databaseUtil;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.elvalio.itelmobiledialer.xdatabase.DatabaseManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs database reads on one background thread and hands each cursor to its callback on the
 * main thread, so screens never query on the UI thread.
 */
public final class DatabaseTaskRunner {
    private static DatabaseTaskRunner instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized DatabaseTaskRunner getInstance() {
        if (instance == null) {
            instance = new DatabaseTaskRunner();
        }
        return instance;
    }

    /** Runs the read named by task with argument and passes the cursor (or null on failure) to callback. */
    public void readAsync(final DBTaskIdentifier task, final String argument, final CursorCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    switch (task) {
                        case ReadGroupById:
                            cursor = DatabaseManager.GroupStore.GroupCursors.queryGroupById(argument);
                            break;
                        case ReadMessageByOCID:
                            cursor = DatabaseManager.CompositeStore.CompositeCursors.queryByOcid(argument);
                            break;
                    }
                    if (cursor != null) {
                        cursor.getCount();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Cursor result = cursor;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCursorLoaded(result);
                    }
                });
            }
        });
    }
}
