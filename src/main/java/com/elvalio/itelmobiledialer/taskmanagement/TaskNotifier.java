/*
 * Writes local system messages into a group's conversation when a task is created or changed.
 * notifyTaskCreated posts one line with the sender, or the you_without_colon string when the
 * sender is the current user, plus the task title. notifyTaskUpdated reads the change JSON and
 * posts one line for each recognised key, each under its own id from nextMsgId. Every message uses
 * TaskCreateActivity.encryptionMode and the current time.
 */
package com.elvalio.itelmobiledialer.taskmanagement;

import android.content.Context;

import com.elvalio.itelmobiledialer.data.UserSession;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.taskmanagement.TaskEntry.Task;
import com.elvalio.pbxdialer.R;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class TaskNotifier {
    /**
     * Last id handed out by nextMsgId; it is shared by every caller in the process and guarded by
     * that method's class lock.
     */
    private static long lastMsgId;

    private static synchronized String nextMsgId() {
        // Ids follow the clock but never repeat or go backwards. With lastMsgId 1000 and the clock
        // at 1000 the call returns 1001, and a second call at the same moment returns 1002.
        long id = Math.max(System.currentTimeMillis(), lastMsgId + 1);
        lastMsgId = id;
        return id + "";
    }

    public static void notifyTaskCreated(Context context, String groupId, String sender, Task task) {
        // This id is the raw clock value and does not go through nextMsgId, so it does not advance
        // lastMsgId.
        String msgId = System.currentTimeMillis() + "";
        String text;
        // Compared with the session username ignoring case; a match switches the wording to the
        // you_without_colon and have_added_a_task strings.
        if (sender.equalsIgnoreCase(UserSession.getUsername())) {
            text = context.getString(R.string.you_without_colon) + " " + context.getString(R.string.have_added_a_task) + " " + task.getTitle();
        } else {
            text = sender + " " + context.getString(R.string.has_added_a_new_task) + " " + task.getTitle();
        }

        DataHelper.getInstance(context).createSystemMessage(msgId, groupId, text, TaskCreateActivity.encryptionMode, System.currentTimeMillis(), false, true);
    }

    public static void notifyTaskUpdated(Context context, String groupId, String sender, String json) {
        try {
            // Surrounding whitespace is trimmed before parsing. Malformed JSON throws here, so no
            // message is written and only the stack trace is printed.
            JSONObject object = new JSONObject(json.trim());
            Iterator<String> iterator = object.keys();
            String username = sender;
            // The sender is swapped for the you_without_colon string once, before the loop, so
            // every line of this update uses the same name.
            if (sender.equalsIgnoreCase(UserSession.getUsername())) {
                username = context.getString(R.string.you_without_colon);
            }
            while (iterator.hasNext()) {
                String key = iterator.next();
                String initialText;
                // Each known key adds one message; assignee, follower and any unrecognised key add
                // none.
                switch (key) {
                    case "title":
                        initialText = username + " " + context.getString(R.string.changed_title_to) + " " + object.getString("title");
                        DataHelper.getInstance(context).createSystemMessage(nextMsgId(), groupId, initialText, TaskCreateActivity.encryptionMode, System.currentTimeMillis(), false, true);
                        break;
                    case "details":
                        initialText = username + " " + context.getString(R.string.changed_details_to) + " " + object.getString("details");
                        DataHelper.getInstance(context).createSystemMessage(nextMsgId(), groupId, initialText, TaskCreateActivity.encryptionMode, System.currentTimeMillis(), false, true);
                        break;
                    case "status":
                        // Status, priority and feedback are read as text and parsed with
                        // Short.valueOf, so the value must be an integer in short range, such as
                        // "2", before the label lookup.
                        initialText = username + " " + context.getString(R.string.changed_status_to) + " " + Task.statusLabel(context, Short.valueOf(object.getString("status")));
                        DataHelper.getInstance(context).createSystemMessage(nextMsgId(), groupId, initialText, TaskCreateActivity.encryptionMode, System.currentTimeMillis(), false, true);
                        break;
                    case "priority":
                        initialText = username + " " + context.getString(R.string.changed_priority_to) + " " + Task.priorityLabel(context, Short.valueOf(object.getString("priority")));
                        DataHelper.getInstance(context).createSystemMessage(nextMsgId(), groupId, initialText, TaskCreateActivity.encryptionMode, System.currentTimeMillis(), false, true);
                        break;
                    case "feedback":
                        initialText = username + " " + context.getString(R.string.changed_feedback_to) + " " + Task.feedbackLabel(context, Short.valueOf(object.getString("feedback")));
                        DataHelper.getInstance(context).createSystemMessage(nextMsgId(), groupId, initialText, TaskCreateActivity.encryptionMode, System.currentTimeMillis(), false, true);
                        break;
                    case "s_date":
                        // Date changes are announced without the new value.
                        initialText = username + " " + context.getString(R.string.changed_start_date);
                        DataHelper.getInstance(context).createSystemMessage(nextMsgId(), groupId, initialText, TaskCreateActivity.encryptionMode, System.currentTimeMillis(), false, true);
                        break;
                    case "e_date":
                        initialText = username + " " + context.getString(R.string.changed_end_date);
                        DataHelper.getInstance(context).createSystemMessage(nextMsgId(), groupId, initialText, TaskCreateActivity.encryptionMode, System.currentTimeMillis(), false, true);
                        break;
                    case "assignee":
                        break;
                    case "follower":
                        break;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
