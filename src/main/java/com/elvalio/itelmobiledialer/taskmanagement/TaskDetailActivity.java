/*
 * Shows one stored task, lets the user comment on it and opens the editor for it. The task id
 * comes from the "taskid" extra and is resolved to a group id. initViews then builds the widgets
 * and the comment fragment, and bindTask fills them from the database. onNewIntent repeats this
 * for a new task, and onResume rebinds. Comments are sent as outgoing group messages for the group
 * id, and a local "task_updated" receiver stays registered from onCreate to onDestroy.
 */
package com.elvalio.itelmobiledialer.taskmanagement;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.elvalio.itelmobiledialer.data.UserSession;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.taskmanagement.TaskEntry.UserType;
import com.elvalio.itelmobiledialer.util.FileLogger;
import com.elvalio.pbxdialer.R;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.util.HashMap;

public class TaskDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Key for every database read of this task, taken from the launching intent's "taskid" extra.
     */
    String taskId;
    /**
     * userType, followersName and assignerName are refreshed by each bindTask; the edit button
     * reads them to pick the role passed to the editor.
     */
    String userType;
    String followersName;
    String assignerName;
    /**
     * Group id looked up from taskId; it is used for the comment fragment and as the target of
     * sent comments.
     */
    private String groupId;
    TextView nameView;
    TextView detailView;
    TextView startDateView;
    TextView endDateView;
    TextView statusView;
    TextView feedbackView;
    TextView commentView;
    TextView assigneesView;
    TextView followerView;
    TextView priorityView;
    ScrollView scrollView;
    ImageView emoticonButton;
    ImageView sendButton;
    private EmojiconEditText commentEdit;
    ImageView editButton;
    hani.momanii.supernova_emoji_library.Actions.EmojIconActions emojiPopup;
    Fragment dimFragment;
    ImageView backButton;
    /**
     * Held in a field so each initViews run can put the same listener back on the emoticon button
     * after EmoticonClickListener has removed it.
     */
    View.OnClickListener emoticonClickListener = new EmoticonClickListener(this);
    /**
     * One instance for the activity's lifetime, so the unregister in onDestroy removes exactly the
     * receiver that onCreate registered.
     */
    private BroadcastReceiver updateReceiver = new TaskUpdateReceiver(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_detail_layout);

        taskId = getIntent().getStringExtra("taskid");
        if (taskId == null) {
            finish();
        }
        groupId = DataHelper.getInstance(this).getGroupIdByName(taskId);
        initViews();
        bindTask();
        // Registered only here; onNewIntent does not register again, so onDestroy has a single
        // registration to remove.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("task_updated"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The layout is inflated again, so every view field points at old widgets until initViews
        // below finds the new ones; bindTask must come after it.
        setContentView(R.layout.task_detail_layout);

        taskId = intent.getStringExtra("taskid");
        if (taskId == null) {
            finish();
        }
        groupId = DataHelper.getInstance(this).getGroupIdByName(taskId);
        initViews();
        bindTask();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinding on each resume makes the screen reflect the stored task whenever it returns to
        // the foreground, for example after the editor started from onClick closes.
        bindTask();
    }


    /**
     * Must run after setContentView. The comment fragment is created here with the current
     * groupId, so groupId has to be resolved before this call; it replaces the one an earlier
     * call (a rebuild on a task update) put in comment_holder.
     */
    final void initViews() {
        scrollView = findViewById(R.id.scrollView);
        nameView = findViewById(R.id.name);
        detailView = findViewById(R.id.detail);
        startDateView = findViewById(R.id.start_date);
        endDateView = findViewById(R.id.end_date);
        statusView = findViewById(R.id.status);
        feedbackView = findViewById(R.id.feedback);
        priorityView = findViewById(R.id.priority);
        commentView = findViewById(R.id.comment);
        backButton = findViewById(R.id.button_back);
        emoticonButton = findViewById(R.id.image_button_emoticon);
        sendButton = findViewById(R.id.send_button);
        commentEdit = findViewById(R.id.edit_comment);
        editButton = findViewById(R.id.editTask);
        assigneesView = findViewById(R.id.assignees);
        followerView = findViewById(R.id.follower);

        editButton.setOnClickListener(this);

        // A new popup is made on each rebuild of the views, tied to the root view with id main,
        // the comment field and the emoticon button.
        emojiPopup = new hani.momanii.supernova_emoji_library.Actions.EmojIconActions(this, getWindow().getDecorView().findViewById(R.id.main),
                commentEdit, emoticonButton);

        emoticonButton.setOnClickListener(emoticonClickListener);
        // Starts hidden; CommentTextWatcher shows it once the field has text.
        sendButton.setVisibility(View.GONE);
        sendButton.setOnClickListener(this);

        commentEdit.addTextChangedListener(new CommentTextWatcher(this));
        backButton.setOnClickListener(this);
        dimFragment = com.elvalio.itelmobiledialer.taskmanagement.tasklist.TaskListFragment.newInstance(groupId);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.comment_holder, dimFragment, "dim")
                .commit();

    }


    final void bindTask() {
        // A null cursor or one with no rows returns early and leaves the views showing whatever
        // they showed before.
        Cursor cursor = DataHelper.getInstance(this).getTaskById(taskId);

        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        // All columns are read before the cursor is closed below, since nothing can be read from
        // it after close.
        String name = cursor.getString(cursor.getColumnIndex("task_name"));
        String details = cursor.getString(cursor.getColumnIndex("details"));
        String assignees = cursor.getString(cursor.getColumnIndex("assignees_name"));
        userType = cursor.getString(cursor.getColumnIndex("user_type"));
        long startDate = cursor.getLong(cursor.getColumnIndex("start_date"));
        long endDate = cursor.getLong(cursor.getColumnIndex("end_date"));
        int status = cursor.getInt(cursor.getColumnIndex("status"));
        int feedback = cursor.getInt(cursor.getColumnIndex("feedback"));
        int priority = cursor.getInt(cursor.getColumnIndex("priority"));
        String comment = cursor.getString(cursor.getColumnIndex("comment"));
        followersName = cursor.getString(cursor.getColumnIndex("followers_name"));
        assignerName = cursor.getString(cursor.getColumnIndex("assigner_name"));
        cursor.close();
        // user_type is stored as text, so it is compared with the enum's string form; followers
        // get no edit button.
        if (userType.equalsIgnoreCase(UserType.FOLLOWER + "")) {
            editButton.setVisibility(View.GONE);
        } else {
            editButton.setVisibility(View.VISIBLE);
        }
        nameView.setText(name);
        detailView.setText(details);
        assigneesView.setText(TaskCreateActivity.normalizeContacts(assignees));
        startDateView.setText(TaskListFragment.formatDate(startDate));
        endDateView.setText(TaskListFragment.formatDate(endDate));
        // A non-negative status is used as the index directly, so status 2 shows statusNames[2]; a
        // negative one falls back to statusNames[0].
        if (status >= 0) {
            statusView.setText(TaskListFragment.statusNames[status]);
        } else
            statusView.setText(TaskListFragment.statusNames[0]);

        // index 0 of the rating names stands for "no feedback"
        if (feedback >= 0)
            feedbackView.setText(TaskListFragment.ratingNames[feedback + 1]);
        else feedbackView.setText(TaskListFragment.ratingNames[0]);

        // Only 0, 1 and 2 index priorityNames. The -1 stored for spinner position 0, or any other
        // value, shows priorityNames[0].
        if (priority >= 0 && priority < 3)
            priorityView.setText(TaskListFragment.priorityNames[priority]);
        else priorityView.setText(TaskListFragment.priorityNames[0]);

        followerView.setText(TaskCreateActivity.normalizeContacts(followersName));
        commentView.setText(getString(R.string.comment) + " " + comment);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.send_button:
                // Whitespace-only input trims to empty and sends nothing, but the field is still
                // cleared below either way.
                String comment = commentEdit.getText().toString().trim();
                if (comment != null && comment.length() > 0) {
                    HashMap<String, String> commentSet = new HashMap<>();
                    commentSet.put("comment", comment);
                    FileLogger.debug("ssaay", "sending message" + comment);
                    // The comment goes out as a one-entry map keyed "comment". editTaskToJson
                    // serializes it for groupId, and it is broadcast as an outgoing group message;
                    // this method stores nothing locally.
                    TaskMessageHandler.sendTaskBroadcast(this, "outgoinggroupmessage", groupId, TaskMessageHandler.editTaskToJson(commentSet, groupId));
                }
                commentEdit.getText().clear();
                break;
            case R.id.editTask:
                // Opens the editor in edit mode for this task, with the role chosen below from the
                // values bindTask read.
                Intent intent = new Intent(this, TaskCreateActivity.class);
                intent.putExtra("edit_task", true);
                intent.putExtra("taskid", taskId);
                // Matching the session username to assignerName, ignoring case, always sends
                // ASSIGNOR, ahead of the stored type. Otherwise follower or assignee is copied
                // from userType, and any other value sends no user_type.
                if (UserSession.getUsername().equalsIgnoreCase(assignerName)) {
                    intent.putExtra("user_type", UserType.ASSIGNOR + "");
                } else if (userType.equalsIgnoreCase(UserType.FOLLOWER + "")) {
                    intent.putExtra("user_type", UserType.FOLLOWER + "");
                } else if (userType.equalsIgnoreCase(UserType.ASSIGNEE + "")) {
                    intent.putExtra("user_type", UserType.ASSIGNEE + "");
                }
                // Request code 10 identifies this launch; onResume rebinds the task when the user
                // comes back.
                startActivityForResult(intent, 10);
                break;
            default:
        }
    }

    /** The update receiver registered in onCreate stays until here, so an edit screen opened on top does not end live updates. */
    @Override
    protected void onDestroy() {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        super.onDestroy();
    }
}
