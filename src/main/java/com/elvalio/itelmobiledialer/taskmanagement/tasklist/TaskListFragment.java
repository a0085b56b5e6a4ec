package com.elvalio.itelmobiledialer.taskmanagement.tasklist;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.pbxdialer.R;

public final class TaskListFragment extends Fragment implements androidx.loader.a.a.a_2 {

    View rootView;
    private int loaderId = 101011;
    String groupId;
    RecyclerView recyclerView;
    CommentAdapter adapter;
    LinearLayoutManager layoutManager;

    /**
     * The group id is stored under "group_id", the same key a(Bundle) reads back.
     */
    public static Fragment newInstance(String grpId) {
        Fragment fragment = new TaskListFragment();
        Bundle args = new Bundle();
        args.putSerializable("group_id", grpId);
        fragment.e(args);
        return fragment;
    }

    @Override
    public final void a(Bundle savedState) {
        super.a(savedState);
        // Without the bundle, groupId stays null and no loader is started.
        if (q() != null) {
            groupId = (String) q().getSerializable("group_id");
            androidx.loader.a.a.a(this).a(loaderId, this);
        }
    }

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        rootView = inflater.inflate(R.layout.fragment_tasklist, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        layoutManager = new NonScrollingLayoutManager(this);
        // groupId is passed as the adapter's currentUser, so senders whose number equals it are
        // shown as "you".
        adapter = new CommentAdapter(s(), groupId);

        recyclerView.addOnLayoutChangeListener(new RecyclerLayoutListener(this));

        return rootView;
    }

    @Override
    public final androidx.loader.content.c<Cursor> b_(int id) {
        if (id == loaderId) {
            return new TaskCursorLoader(this, s());
        }
        return null;
    }

    @Override
    public final void a(androidx.loader.content.c loader) {

    }

    @Override
    public final void a(androidx.loader.content.c loader, Object c) {
        Cursor cursor = (Cursor) c;
        // A result is applied only if it comes from this loader, the cursor has a row, and the
        // adapter has already been built in the view method. An earlier result is dropped.
        if (loader.j() == loaderId && cursor != null && cursor.moveToFirst() && adapter != null) {
            ToastUtil.log(cursor);
            // The cursor is set before the adapter is attached because the adapter's item count
            // reads it.
            adapter.cursor = cursor;
            recyclerView.a(adapter);
            recyclerView.a(layoutManager);
            recyclerView.c(cursor.getCount());
        }
    }
}
