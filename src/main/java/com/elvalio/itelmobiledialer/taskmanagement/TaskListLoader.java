/*
 * Loads the task list for TaskListFragment off the main thread. It asks DataHelper for the tasks
 * of the owner fragment's current taskType. A SQLException is logged and turns into a null result,
 * which onLoadFinished ignores. Any non-null cursor is registered with observeCursor against
 * DataHelper.tasksUri before it is returned.
 */
package com.elvalio.itelmobiledialer.taskmanagement;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.util.ToastUtil;

final class TaskListLoader extends AsyncCursorLoader {
    final TaskListFragment owner;

    TaskListLoader(TaskListFragment owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public final Object loadInBackground() {
        // The background entry point just returns the same cursor that loadCursor builds.
        return loadCursor();
    }

    @Override
    public final Cursor loadCursor() {
        Cursor cursor;
        try {
            // The DataHelper instance is fetched through the owner's activity each time a load
            // runs.
            DataHelper dataHelper = DataHelper.getInstance(this.owner.getActivity());
            cursor = dataHelper.getTasksByUserType(owner.taskType);
        } catch (SQLException e) {
            ToastUtil.logException(e);
            e.printStackTrace();
            // A null cursor here means a failed query, not an empty list; empty lists arrive as an
            // empty cursor.
            cursor = null;
        }
        // The cursor, empty too (the last task deleted), is observed against DataHelper.tasksUri
        // and returned.
        if (cursor != null) {
            observeCursor(cursor, DataHelper.tasksUri);
        }
        return cursor;
    }
}
