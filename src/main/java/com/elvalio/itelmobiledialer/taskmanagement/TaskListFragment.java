/*
 * Shows the tasks of one user type as a RecyclerView list. newInstance stores the type in the
 * arguments, and onCreate reads it back and starts a loader under a fixed id. TaskListLoader then
 * queries DataHelper, and onLoadFinished gives the resulting cursor to the adapter made in
 * onCreateView. The adapter binds each row's name, status label and colours, assignees and
 * deadline, and attaches tap and long-press listeners that carry the row's task id. A load result
 * only shows if onCreateView has already built the adapter.
 */
package com.elvalio.itelmobiledialer.taskmanagement;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.pbxdialer.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class TaskListFragment extends Fragment implements androidx.loader.app.LoaderManager.LoaderCallbacks {

    /**
     * The static label tables are indexed by stored codes; statusNames runs 0 to 3, the same codes
     * the bind switch colours.
     */
    public static String[] ratingNames;
    public static String[] priorityNames;
    public static String[] statusNames;
    /**
     * Set from the arguments in onCreate, passed to the adapter, and read by TaskListLoader as the
     * user type to query.
     */
    int taskType;
    /**
     * One fixed id is used to create, filter and destroy this fragment's loader.
     */
    private int loaderId = 10110;
    TaskListAdapter adapter;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    View rootView;

    static {
        // Index 0 "Not started", 1 "In progress", 2 "Completed", 3 "Failed", matching the status
        // column codes.
        statusNames = new String[]{"Not started", "In progress", "Completed", "Failed"};
        priorityNames = new String[]{"Low", "Medium", "High"};
        ratingNames = new String[]{"Not Set", "Disappointed", "Poor", "Average", "Good", "Excellent", "Invalid"};
    }

    public static Fragment newInstance(int taskType) {
        Bundle bundle = new Bundle();
        // The int is boxed to an Integer and stored as a Serializable; onCreate casts it back.
        bundle.putSerializable("task_type", taskType);
        Fragment taskListFragment = new TaskListFragment();
        taskListFragment.setArguments(bundle);
        return taskListFragment;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A fragment built without arguments keeps taskType 0 and starts no loader, so its list
        // stays empty.
        if ((getArguments()) != null) {
            this.taskType = (Integer) (getArguments().getSerializable("task_type"));
            // onCreate runs before onCreateView, so the type is set before the adapter copies it.
            androidx.loader.app.LoaderManager.getInstance(this).initLoader(this.loaderId, null, this);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // With no parent given, the inflated root gets no layout params from a container.
        this.rootView = layoutInflater.inflate(R.layout.fragment_tasklist, null);
        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.recycler_view);
        // The layout manager and adapter are attached together only when data arrives, in
        // onLoadFinished.
        this.layoutManager = new LinearLayoutManager(getActivity());
        this.adapter = new TaskListAdapter(getActivity(), this.taskType);
        this.rootView.setFocusableInTouchMode(true);
        return this.rootView;
    }

    @Override
    public final androidx.loader.content.Loader<Cursor> onCreateLoader(int i, Bundle args) {
        if (i == this.loaderId) {
            // The loader reads taskType from this fragment when it runs, not when it is created.
            return new TaskListLoader(this, getActivity());
        }
        // Any other id gets no loader.
        return null;
    }

    @Override
    public final void onLoadFinished(androidx.loader.content.Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        // The list is filled only for this loader and a cursor; an empty one empties it. A null
        // result leaves the list as it was.
        if (loader.getId() == this.loaderId && cursor != null && this.adapter != null) {
            ToastUtil.logCursor(cursor);
            // No change notification follows; setting the adapter on the RecyclerView again makes
            // it rebuild its rows from the new cursor.
            this.adapter.cursor = cursor;
            this.adapter.activity = getActivity();
            this.recyclerView.setAdapter(this.adapter);
            this.recyclerView.setLayoutManager(this.layoutManager);
        }
    }

    @Override
    public final void onLoaderReset(androidx.loader.content.Loader loader) {
    }

    @Override
    public final void onDestroyView() {
        // The loader is dropped with the view, so no result arrives for a RecyclerView that is
        // gone.
        androidx.loader.app.LoaderManager.getInstance(this).destroyLoader(this.loaderId);
        super.onDestroyView();
    }

    /**
     * Uses the default locale and time zone, with a 12-hour clock and the am/pm marker, so
     * mid-afternoon prints like "02:30 PM".
     */
    public static String formatDate(long someDate) {
        // A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe,
        // between callers.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM dd yyyy, hh:mm aa");
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(someDate);
        return simpleDateFormat.format(instance.getTime());
    }

    /**
     * Binds one row per cursor row. Its fields are shared with the row listeners through the
     * adapter reference they hold.
     */
    public final class TaskListAdapter extends RecyclerView.Adapter {
        /**
         * TaskItemLongClickListener reads this, and only type 0 allows delete.
         */
        int taskType;
        Context context;
        /**
         * Null until the first load finishes, and replaced on each later load.
         */
        Cursor cursor;
        Activity activity;
        // Outer fragment, used by the item listeners
        final TaskListFragment fragment = TaskListFragment.this;

        public TaskListAdapter(Context context, int taskType) {
            this.context = context;
            this.taskType = taskType;
        }

        @Override
        public final int getItemCount() {
            // Before any load the list has zero rows.
            if (this.cursor != null) {
                return this.cursor.getCount();
            }
            return 0;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Each row view is inflated without a parent, the same way as the fragment root.
            return new TaskViewHolder(LayoutInflater.from(this.context).inflate(R.layout.task_list_item, null));
        }

        /**
         * Looks up the row's views once, so rebinding a recycled row only sets text, colours and
         * listeners.
         */
        public final class TaskViewHolder extends RecyclerView.ViewHolder {
            LinearLayout parentLayout;
            TextView nameView;
            TextView statusView;
            LinearLayout contactBody;
            TextView assignedToView;
            TextView deadlineView;

            public TaskViewHolder(View view) {
                super(view);
                this.parentLayout = (LinearLayout) view.findViewById(R.id.parent);
                this.nameView = (TextView) view.findViewById(R.id.name);
                this.statusView = (TextView) view.findViewById(R.id.status);
                this.assignedToView = (TextView) view.findViewById(R.id.assigned_to);
                this.deadlineView = (TextView) view.findViewById(R.id.deadline);
                this.contactBody = (LinearLayout) view.findViewById(R.id.contact_body);
            }
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            TaskViewHolder taskHolder = (TaskViewHolder) viewHolder;
            // Adapter position maps directly to cursor row, so the query's order is the list's
            // order.
            this.cursor.moveToPosition(position);
            String taskId = cursor.getString(cursor.getColumnIndex("taskid"));
            String taskName = cursor.getString(cursor.getColumnIndex("task_name"));
            Short status = cursor.getShort(cursor.getColumnIndex("status"));
            String assignees_name = cursor.getString(cursor.getColumnIndex("assignees_name"));
            cursor.getString(cursor.getColumnIndex("assigner_name"));
            cursor.getString(cursor.getColumnIndex("followers_name"));
            cursor.getString(cursor.getColumnIndex("user_type"));
            long deadline = cursor.getLong(cursor.getColumnIndex("end_date"));
            taskHolder.nameView.setText(taskName);
            // A negative code falls back to the "Not started" label.
            if (status >= 0) {
                taskHolder.statusView.setText(TaskListFragment.statusNames[status]);
            } else {
                taskHolder.statusView.setText(TaskListFragment.statusNames[0]);
            }
            if (assignees_name.contains("_company.example")) {
                assignees_name = assignees_name.replaceAll("_company.example", "@company.example");
            }
            // Brackets are stripped, so a stored list "[a, b]" shows as "a, b".
            if (assignees_name.contains("[")) {
                assignees_name = assignees_name.replace("[", "");
            }
            if (assignees_name.contains("]")) {
                assignees_name = assignees_name.replace("]", "");
            }
            taskHolder.assignedToView.setText(fragment.getString(R.string.assigned_to) + " " + assignees_name);
            // end_date is read as epoch milliseconds and shown through formatDate, followed by the
            // "end" string.
            taskHolder.deadlineView.setText(formatDate(deadline) + " " + fragment.getString(R.string.end));
            // Each code from 0 to 3 picks one background drawable and one colour for all four text
            // views; other codes leave the row's look unchanged.
            switch (status) {
                case 0: {
                    taskHolder.contactBody.setBackground(fragment.getResources().getDrawable(R.drawable.not_started_bg));
                    taskHolder.nameView.setTextColor(fragment.getResources().getColor(R.color.not_started));
                    taskHolder.statusView.setTextColor(fragment.getResources().getColor(R.color.not_started));
                    taskHolder.assignedToView.setTextColor(fragment.getResources().getColor(R.color.not_started));
                    taskHolder.deadlineView.setTextColor(fragment.getResources().getColor(R.color.not_started));
                    break;
                }
                case 2: {
                    taskHolder.contactBody.setBackground(fragment.getResources().getDrawable(R.drawable.completed_bg));
                    taskHolder.nameView.setTextColor(fragment.getResources().getColor(R.color.completed));
                    taskHolder.statusView.setTextColor(fragment.getResources().getColor(R.color.completed));
                    taskHolder.assignedToView.setTextColor(fragment.getResources().getColor(R.color.completed));
                    taskHolder.deadlineView.setTextColor(fragment.getResources().getColor(R.color.completed));
                    break;
                }
                case 1: {
                    taskHolder.contactBody.setBackground(fragment.getResources().getDrawable(R.drawable.wip_bg));
                    taskHolder.nameView.setTextColor(fragment.getResources().getColor(R.color.wip));
                    taskHolder.statusView.setTextColor(fragment.getResources().getColor(R.color.wip));
                    taskHolder.assignedToView.setTextColor(fragment.getResources().getColor(R.color.wip));
                    taskHolder.deadlineView.setTextColor(fragment.getResources().getColor(R.color.wip));
                    break;
                }
                case 3: {
                    taskHolder.contactBody.setBackground(fragment.getResources().getDrawable(R.drawable.failed_bg));
                    taskHolder.nameView.setTextColor(fragment.getResources().getColor(R.color.failed));
                    taskHolder.statusView.setTextColor(fragment.getResources().getColor(R.color.failed));
                    taskHolder.assignedToView.setTextColor(fragment.getResources().getColor(R.color.failed));
                    taskHolder.deadlineView.setTextColor(fragment.getResources().getColor(R.color.failed));
                    break;
                }
            }
            // New listeners are made on every bind, so a recycled row always carries the id of the
            // task it now shows.
            taskHolder.parentLayout.setOnClickListener(new TaskItemClickListener(this, taskId));
            taskHolder.parentLayout.setOnLongClickListener(new TaskItemLongClickListener(this, taskId));
        }
    }
}
