/*
 * Shows one group's task comments in a RecyclerView fed by a cursor loader. newInstance stores the
 * group id in the arguments, and onCreate reads it back and starts the loader. onCreateView builds
 * the adapter and the non-scrolling layout manager. onLoadFinished hands the cursor to the adapter
 * and only then attaches the adapter and layout manager. With no arguments the loader is never
 * started and the list stays empty.
 */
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

public final class TaskListFragment extends Fragment implements androidx.loader.app.LoaderManager.LoaderCallbacks {

    View rootView;
    private int loaderId = 101011;
    String groupId;
    RecyclerView recyclerView;
    CommentAdapter adapter;
    LinearLayoutManager layoutManager;

    /**
     * The group id is stored under "group_id", the same key onCreate(Bundle) reads back.
     */
    public static Fragment newInstance(String grpId) {
        Fragment fragment = new TaskListFragment();
        Bundle args = new Bundle();
        args.putSerializable("group_id", grpId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        if (getArguments() != null) {
            groupId = (String) getArguments().getSerializable("group_id");
            // The loader starts before onCreateView creates the adapter, so onLoadFinished checks
            // the adapter for null.
            androidx.loader.app.LoaderManager.getInstance(this).initLoader(loaderId, null, this);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        rootView = inflater.inflate(R.layout.fragment_tasklist, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        layoutManager = new NonScrollingLayoutManager(this);
        // The group id is passed as the adapter's currentUser, so rows whose number matches it,
        // ignoring case, are labelled as the user's own.
        adapter = new CommentAdapter(getActivity(), groupId);

        recyclerView.addOnLayoutChangeListener(new RecyclerLayoutListener(this));

        return rootView;
    }

    @Override
    public final androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == loaderId) {
            return new TaskCursorLoader(this, getActivity());
        }
        return null;
    }

    @Override
    public final void onLoaderReset(androidx.loader.content.Loader loader) {

    }

    @Override
    public final void onLoadFinished(androidx.loader.content.Loader loader, Object c) {
        Cursor cursor = (Cursor) c;
        // Only a non-empty cursor from this loader reaches the adapter. A null result leaves
        // whatever is already shown.
        if (loader.getId() == loaderId && cursor != null && cursor.moveToFirst() && adapter != null) {
            ToastUtil.log(cursor);
            adapter.cursor = cursor;
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(layoutManager);
            // Scrolls to the last row, so with 5 rows it goes to position 4.
            recyclerView.scrollToPosition(cursor.getCount() - 1);
        }
    }
}
