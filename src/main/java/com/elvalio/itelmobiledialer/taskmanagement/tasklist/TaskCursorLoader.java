/*
 * Loads one group's task messages for TaskListFragment on a background thread, reading the
 * fragment's activity and groupId through the stored reference. loadInBackground delegates to
 * loadCursor, which returns a cursor only when it has at least one row, after passing it to
 * observeCursor with DataHelper.messagesUri. An SQLException is logged and results in null.
 */
package com.elvalio.itelmobiledialer.taskmanagement.tasklist;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.util.ToastUtil;

final class TaskCursorLoader extends AsyncCursorLoader {
    final TaskListFragment fragment;

    TaskCursorLoader(TaskListFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public final Object loadInBackground() {
        return loadCursor();
    }

    @Override
    public final Cursor loadCursor() {
        Cursor cursor = null;
        try {
            cursor = DataHelper.getInstance(fragment.getActivity()).getGroupTaskMessages(fragment.groupId);
        } catch (SQLException e) {
            ToastUtil.log(e);
            e.printStackTrace();
        }
        if (cursor != null && cursor.moveToFirst()) {
            observeCursor(cursor, DataHelper.messagesUri);
            return cursor;
        } else {
            // An empty cursor is closed here because null is returned in its place.
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }
}
