/*
 * Creates a new task or edits a stored one, depending on the edit_task and user_type extras.
 * onCreate fills three spinners from string arrays. In edit mode it loads the task row by id,
 * shows it, keeps a copy in originalTask and enables fields by the user's role. Picking assignees
 * or followers goes through ContactPickerActivity with request codes 12 and 13, whose results land
 * in onActivityResult. Saving an edit sends the changed fields to the task's group, updates the
 * database and finishes. Saving a new task broadcasts a request to create a group named by the
 * task id, while GroupCreatedReceiver listens for the messageintent action from onCreate until
 * onDestroy.
 */
package com.elvalio.itelmobiledialer.taskmanagement;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.elvalio.itelmobiledialer.data.UserSession;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.ims.datetime.DateTimePickerDialog;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.itelmobiledialer.util.DialogHelper;
import com.elvalio.pbxdialer.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TaskCreateActivity extends AppCompatActivity implements View.OnClickListener {

    ProgressDialog progressDialog;

    Spinner statusSpinner, prioritySpinner, feedbackSpinner;
    TextView startDateView, endDateView, saveButton, assignView, followView, feedbackView;
    EditText nameField, detailField, commentField;
    ImageView backButton;
    /**
     * task holds the values the screen edits and saves; originalTask is set only in edit mode, as
     * a copy taken right after loading, and is what diff compares against.
     */
    TaskEntry.Task task;
    TaskEntry.Task originalTask;

    private DialogHelper messageHelper;
    /**
     * Static, so one value is shared by every instance; it is sent as the encryption field of the
     * create-group request, 0 by default.
     */
    public static int encryptionMode = 0;



    private final BroadcastReceiver receiver = new GroupCreatedReceiver(this);
    boolean isEditMode = false;

    /**
     * task exists from construction, so the click and picker callbacks never find it unset.
     */
    public TaskCreateActivity() {
        this.task = new TaskEntry.Task();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_create);
        isEditMode = getIntent().getBooleanExtra("edit_task", false);
        if (isEditMode) {
            task.setId(this.getIntent().getStringExtra("taskid"));
        }

        // user_type is matched, ignoring case, against the string form of each TaskEntry.UserType
        // value; a missing extra means ASSIGNOR, and a value matching none leaves the task's user
        // type as it was.
        String userType = this.getIntent().getStringExtra("user_type");
        if (userType == null) {
            task.setUserType(TaskEntry.UserType.ASSIGNOR);
        } else if(userType.equalsIgnoreCase(TaskEntry.UserType.ASSIGNOR + "")) {
            task.setUserType(TaskEntry.UserType.ASSIGNOR);
        } else if(userType.equalsIgnoreCase(TaskEntry.UserType.ASSIGNEE + "")) {
            task.setUserType(TaskEntry.UserType.ASSIGNEE);
        } else if(userType.equalsIgnoreCase(TaskEntry.UserType.FOLLOWER + "")) {
            task.setUserType(TaskEntry.UserType.FOLLOWER);
        }


        statusSpinner = (Spinner) findViewById(R.id.status_spinner);
        prioritySpinner = (Spinner) findViewById(R.id.priority_spinner);
        feedbackSpinner = (Spinner) findViewById(R.id.feedback_spinner);
        startDateView = (TextView) findViewById(R.id.tvStartDate);
        endDateView = (TextView) findViewById(R.id.tvEndDate);
        saveButton = (TextView) findViewById(R.id.button);
        nameField = (EditText) findViewById(R.id.name);
        detailField = (EditText) findViewById(R.id.detail);
        assignView = (TextView) findViewById(R.id.assign);
        backButton = (ImageView) findViewById(R.id.button_back);
        followView = (TextView) findViewById(R.id.follow);
        feedbackView = (TextView) findViewById(R.id.feedback_);

        backButton.setOnClickListener(this);
        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        assignView.setOnClickListener(this);
        followView.setOnClickListener(this);



        progressDialog = new ProgressDialog(this);
        messageHelper = new DialogHelper(this);


        // Spinner positions map to stored values in two ways: a status position equals the status,
        // while feedback and priority sit one position further on, as the edit-mode selection code
        // below shows.
        ArrayAdapter<String> statusAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.task_status));
        statusAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        statusSpinner.setAdapter(statusAdapter);
        statusSpinner.setOnItemSelectedListener(new PrioritySelectedListener(this));
        ArrayAdapter<String> priorityAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.task_priority));
        priorityAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        prioritySpinner.setAdapter(priorityAdapter);
        prioritySpinner.setOnItemSelectedListener(new StatusSelectedListener(this));
        ArrayAdapter<String> feedbackAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.task_feedback));
        feedbackAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        feedbackSpinner.setAdapter(feedbackAdapter);
        feedbackSpinner.setOnItemSelectedListener( new FeedbackSelectedListener(this) );


        // A new task is fully editable and has no feedback yet, so the feedback label and spinner
        // are hidden.
        if(!isEditMode) {
            nameField.setEnabled(true);
            detailField.setEnabled(true);
            assignView.setEnabled(true);
            prioritySpinner.setEnabled(true);
            startDateView.setEnabled(true);
            endDateView.setEnabled(true);
            statusSpinner.setEnabled(true);
            prioritySpinner.setEnabled(true);
            feedbackSpinner.setEnabled(true);
            followView.setEnabled(true);
            feedbackView.setVisibility(View.GONE);
            feedbackSpinner.setVisibility(View.GONE);
            detailField.setGravity(Gravity.TOP);
        } else {
            // In edit mode the assignee and follower pickers stay off, so those lists keep what
            // was loaded.
            assignView.setEnabled(false);
            followView.setEnabled(false);
            feedbackView.setVisibility(View.VISIBLE);
            feedbackSpinner.setVisibility(View.VISIBLE);

            // If no row matches the id, or the cursor is null, the fields stay as set up above and
            // originalTask still copies the mostly empty task.
            Cursor cursor = DataHelper.getInstance(this).getTaskById(task.getId());
            if(cursor != null && cursor.moveToFirst()){
                task.setTitle(cursor.getString(cursor.getColumnIndex("task_name")));
                task.setDetails(cursor.getString(cursor.getColumnIndex("details")));
                task.setAssignor(cursor.getString(cursor.getColumnIndex("assigner_name")));
                // The raw column strings are kept for display through normalizeContacts, while
                // parseAssignees and parseFollowers fill the task's lists from the same columns.
                String assignees = cursor.getString(cursor.getColumnIndex("assignees_name"));
                String followers = cursor.getString(cursor.getColumnIndex("followers_name"));
                task.parseAssignees(cursor.getString(cursor.getColumnIndex("assignees_name")));
                task.parseFollowers(cursor.getString(cursor.getColumnIndex("followers_name")));
                task.setStartDate(cursor.getLong(cursor.getColumnIndex("start_date")));
                task.setEndDate(cursor.getLong(cursor.getColumnIndex("end_date")));
                task.setStatus((short) cursor.getInt(cursor.getColumnIndex("status")));
                task.setFeedback((short) cursor.getInt(cursor.getColumnIndex("feedback")));
                task.setPriority((short) cursor.getInt(cursor.getColumnIndex("priority")));
                task.setExtraInfo(cursor.getString(cursor.getColumnIndex("comment")));
                task.setAssignor(cursor.getString(cursor.getColumnIndex("assigner_name")));
                nameField.setText(task.getTitle());
                // Puts the caret after the last character of the loaded title.
                nameField.setSelection(task.getTitle().length());

                if (task.getDetails().length() > 0) {
                    detailField.setText(task.getDetails());
                }

                assignView.setText(normalizeContacts(assignees));
                followView.setText(normalizeContacts(followers));
                startDateView.setText(formatDate(task.getStartDate()));
                endDateView.setText(formatDate(task.getEndDate()));
                if(task.getStatus() >= 0){
                    statusSpinner.setSelection(task.getStatus());
                }
                // Feedback -1 means none yet and picks position 0, feedback 0 picks position 1,
                // and 2 picks 3. Priority uses the same +1 shift, so priority 2 selects position
                // 3, and a negative priority leaves the spinner at its default.
                if(task.getFeedback() >= 0){
                    feedbackSpinner.setSelection(task.getFeedback() + 1);
                } else {
                    feedbackSpinner.setSelection(0);
                }
                if(task.getPriority() >= 0){
                    prioritySpinner.setSelection(task.getPriority() + 1);
                }
                if (commentField != null && task.getExtraInfo()!=null)
                    if(!task.getExtraInfo().equalsIgnoreCase("null")){
                        commentField.setText(task.getExtraInfo());
                    }
            }
            if (cursor != null) {
                cursor.close();
            }
            // The copy is taken after loading and before any user edit, so diff at save time
            // reports only what the user changed.
            originalTask = new TaskEntry.Task();
            TaskEntry.Task.copyFrom(originalTask, task);
            // The assignor may edit everything shown. An assignee may change only the status, and
            // a follower may change none of these, because its status spinner is turned off again
            // below.
            if(task.resolveUserType() == TaskEntry.UserType.ASSIGNOR){
                startDateView.setEnabled(true);
                endDateView.setEnabled(true);
                prioritySpinner.setEnabled(true);
                feedbackSpinner.setEnabled(true);
                statusSpinner.setEnabled(true);
                nameField.setEnabled(true);
                detailField.setEnabled(true);
            } else {
                startDateView.setEnabled(false);
                endDateView.setEnabled(false);
                prioritySpinner.setEnabled(false);
                feedbackSpinner.setEnabled(false);
                statusSpinner.setEnabled(true);
                nameField.setEnabled(false);
                detailField.setEnabled(false);
                if(task.resolveUserType() == TaskEntry.UserType.FOLLOWER){
                    statusSpinner.setEnabled(false);
                }
            }


        }

        // Paired with the unregister in onDestroy, so the receiver is removed when the activity is
        // destroyed.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elvalio.itelmobiledialer.messageintent");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Edit mode relabels the save button on each resume.
        if (isEditMode) {
            saveButton.setText(getString(R.string.button_save));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.assign: {
                Intent intent = new Intent(this, ContactPickerActivity.class);
                // Current assignees go in as the picker's selection and followers as its secondary
                // list; the ArrayList casts require both lists to be ArrayList instances. Request
                // code 12 routes the result to the assignee branch of onActivityResult.
                if(task.getAssignees() != null && task.getAssignees().size() > 0){
                    intent.putStringArrayListExtra("SELECTED_LIST", (ArrayList<String>)task.getAssignees());
                }
                if(task.getFollowers() != null && task.getFollowers().size() > 0){
                    intent.putStringArrayListExtra("SECONDARY_LIST", (ArrayList<String>)task.getFollowers());
                }
                startActivityForResult(intent, 12);
                return;
            }
            case R.id.button: {

                if(isEditMode){
                    task.setTitle(nameField.getText().toString().trim());
                    task.setDetails(detailField.getText().toString().trim());
                    // A task without feedback yet (-1) can be saved too: an assignee, who cannot give
                    // feedback, changes its status here. If any check fails, nothing happens and no
                    // message is shown.
                    if (!TextUtils.isEmpty(task.getTitle()) && !TextUtils.isEmpty(task.getDetails()) && task.getStartDate() != 0 && task.getEndDate() != 0 && task.getPriority() >= 0 && task.getAssignees() != null && task.getAssignees().size() > 0) {

                        // diff returns the fields that differ from the loaded copy; an empty map
                        // means nothing changed, so the user sees a toast and the screen stays
                        // open.
                        HashMap<String, String> delta = task.diff(originalTask);
                        if(delta.size() == 0){
                            Toast.makeText(this, "No changes made", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The group is looked up by the task id because a new task's group is
                        // created with the task id as its name. The group is notified first, then
                        // the local row is updated, then the same edit JSON goes out as an
                        // outgoinggroupmessage broadcast before the screen closes.
                        TaskNotifier.notifyTaskUpdated(this, DataHelper.getInstance(this).getGroupIdByName(task.getId()), UserSession.getUsername(), TaskMessageHandler.editTaskToJson(delta, task.getId()));
                        DataHelper.getInstance(this).updateTask(task, task.getId());
                        Toast.makeText(this, "Task updated", Toast.LENGTH_LONG).show();
                        TaskMessageHandler.sendTaskBroadcast(this ,"outgoinggroupmessage", DataHelper.getInstance(this).getGroupIdByName(task.getId()), TaskMessageHandler.editTaskToJson(delta, task.getId()));
                        finish();
                    }
                    // Edit mode always returns here, whether or not the save went through, so the
                    // code below runs only for new tasks.
                    return;
                }


                // A new task is owned by the current user, who is set as both assignor and
                // reference.
                task.setTitle(nameField.getText().toString().trim());
                task.setDetails(detailField.getText().toString().trim());
                task.setAssignor(UserSession.getUsername());
                task.setReference(UserSession.getUsername());
                // The id joins a fixed prefix, the username and the current time in milliseconds,
                // so user u1 at time 1000 gives "::TaSk::u11000". It is set before validation, so
                // a rejected save makes a new id on the next tap.
                task.setId("::TaSk::"+UserSession.getUsername()+System.currentTimeMillis());
                // These are the same checks as an edit: title and details non-empty after
                // trimming, both dates picked (0 means unset), priority at least 0, and at least
                // one assignee.
                if (!TextUtils.isEmpty(task.getTitle()) && !TextUtils.isEmpty(task.getDetails()) && task.getStartDate() != 0 && task.getEndDate() != 0 && task.getPriority() >= 0 && task.getAssignees() != null && task.getAssignees().size() > 0) {

                    progressDialog.setMessage(getString(R.string.please_wait));
                    progressDialog.show();


                    // Group members are the assignees followed by the followers, in that order; a
                    // contact in both lists appears twice.
                    List<String> numbers = new ArrayList<>();
                    numbers.addAll(task.getAssignees());
                    numbers.addAll(task.getFollowers());


                    String[] arr = numbers.toArray(new String[0]);

                    String groupName = task.getId();
                    String encryptionStatus = encryptionMode+"";
                    String createGroupChat = "1";

                    Intent localinent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
                    // The creategroup payload is five strings. They are the members joined with
                    // ";" (assignees a and b with follower c give "a;b;c"), the group name, which
                    // is the task id, a literal "1", the static encryptionMode as text, and "1"
                    // for group chat.
                    localinent.putExtra("creategroup", new String[]{DialerUtils.joinWithSeparator(";", arr), groupName, "1", encryptionStatus, createGroupChat});
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(localinent);


                } else {
                    // Unlike the edit path, a failed check on a new task tells the user to fill in
                    // every field.
                    Toast.makeText(this, getString(R.string.enter_all_attributes), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case R.id.button_back: {

                // Calls the superclass directly, skipping this class's onBackPressed override.
                super.onBackPressed();
                break;
            }
            case R.id.follow: {
                // The follower picker gets the lists the other way round: followers as the
                // selection and assignees as the secondary list. It also gets is_Follower set
                // true, which the picker stores in isFollower, and the result comes back under
                // request code 13.
                Intent intent = new Intent(this, ContactPickerActivity.class);

                if (task.getFollowers()!=null && task.getFollowers().size() > 0){
                    intent.putStringArrayListExtra("SELECTED_LIST", (ArrayList<String>)task.getFollowers());
                }
                if (task.getAssignees()!=null && task.getAssignees().size()>0) {
                    intent.putStringArrayListExtra("SECONDARY_LIST", (ArrayList<String>)task.getAssignees());
                }
                intent.putExtra("is_Follower",true);
                startActivityForResult(intent, 13);
                break;
            }
            case R.id.tvEndDate: {
                // Both date pickers report back through method references, so each chosen date
                // goes straight to its setter.
                DateTimePickerDialog.show(this, this::setEndDate);
                break;
            }
            case R.id.tvStartDate: {
                DateTimePickerDialog.show(this, this::setStartDate);
                break;
            }
            default: {
                return;
            }
        }
    }

    /**
     * The start date is stored as picked; the ordering check and the past-time check run only when
     * an end date is chosen.
     */
    private void setStartDate(Date date, boolean isValid) {
        task.setStartDate(date.getTime());
        startDateView.setText(formatDate(date.getTime()));
    }

    private void setEndDate(Date date, boolean isValid) {
        // An end date earlier than a set start date raises one alert; otherwise an end date
        // earlier than now raises another, and only a date passing both checks is stored. With
        // start at 10:00 and end at 09:00 the first alert shows, and with no start date (0) only
        // the past check applies. A rejected date leaves the previous end date in place.
        if (task.getStartDate() != 0 && date.getTime() < task.getStartDate()) {
            this.messageHelper.showAlert(getString(R.string.end_date_cannot_be_earlier_than_start_date));
        } else if (date.getTime() < System.currentTimeMillis()) {
            this.messageHelper.showAlert(getString(R.string.future_error_message_time));
        } else {
            task.setEndDate(date.getTime());
            endDateView.setText(formatDate(date.getTime()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Assignees come back under the "name" extra and followers under "followers". A cancelled
        // picker or null data leaves both lists and labels unchanged; otherwise the list is
        // replaced and its label is rebuilt from the joined list.
        if(requestCode == 12){
            if(resultCode == Activity.RESULT_OK && data != null){
                ArrayList<String> assignees = data.getStringArrayListExtra("name");
                task.setAssignees(assignees);
                assignView.setText(normalizeContacts(task.joinAssignees()));
            }
        } else if (requestCode == 13){

            if(resultCode == Activity.RESULT_OK && data != null){

                ArrayList<String> followers = data.getStringArrayListExtra("followers");
                task.setFollowers(followers);
                followView.setText(normalizeContacts(task.joinFollowers()));
            }
        }

    }
    /**
     * Builds a new formatter on each call, in the default locale and time zone, giving a short
     * month name, a two-digit day, the year and 12-hour time with an AM/PM marker.
     */
    private static String formatDate(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy, hh:mm aa");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return dateFormat.format(cal.getTime());
    }

    public static String normalizeContacts(String moString) {
        // This function takes the resource values from DB and
        // refracts into the correct format to be seen
        String str = moString;
        if (str.contains("_domain.example")) {
            str = str.replaceAll("_domain.example", "@domain.example");
        }
        if (str.contains("[")) {
            str = str.replace("[", "");
        }
        if (str.contains("]")) {
            str = str.replace("]", "");
        }
        if (!TextUtils.isEmpty(str)) {
            int lastIndex = str.lastIndexOf(',');
            if(lastIndex != -1){
                str = str.substring(0, lastIndex);
            }
        }
        return str;
    }

}
