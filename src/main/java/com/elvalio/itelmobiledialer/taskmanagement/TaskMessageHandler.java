package com.elvalio.itelmobiledialer.taskmanagement;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.data.UserSession;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.taskmanagement.TaskEntry.UserType;
import com.elvalio.itelmobiledialer.taskmanagement.TaskEntry.Task;
import com.elvalio.itelmobiledialer.util.NotificationHelper;
import com.elvalio.itelmobiledialer.util.FileLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility object that converts between the JSON format of task messages
 * and {@link Task} model objects, and handles incoming task messages.
 *
 * <p>Wire format is: {@code ::TaSkIM::{...json...}}</p>
 *
 * <h3>Payload schema per action</h3>
 * <table border="1">
 *   <tr><th>action</th><th>fields</th></tr>
 *   <tr><td>0 (create)</td><td>id, title, details, s_date, e_date, status, feedback, assignor, priority, assignee[], follower[]</td></tr>
 *   <tr><td>1 (edit)</td><td>id, + any subset of: title, details, s_date, e_date, status, feedback, priority, assignee[], follower[], comment</td></tr>
 *   <tr><td>2 (delete)</td><td>id</td></tr>
 * </table>
 *
 * @see Task
 */
public final class TaskMessageHandler {
    /**
     * Serialises a new {@link Task} creation action into a JSON string.
     *
     * <p>Includes the {@code "action":"0"} sentinel so the receiver knows this
     * is a create payload. {@code assignee} and {@code follower} are sent as
     * JSON arrays. {@code feedback} is only included when it is not -1.</p>
     *
     * @param task the {@link Task} to serialise; must not be null
     * @return JSON string ready to prefix with {@code ::TaSkIM::} and send
     */
    public static String taskToJson(Task task) {
        JSONObject json = new JSONObject();

        try {
            json.put("action", "0");
            json.put("id", task.getId());
            json.put("title", task.getTitle());
            json.put("details", task.getDetails());
            json.put("s_date", task.getStartDate() + "");
            json.put("e_date", task.getEndDate() + "");
            json.put("status", task.getStatus());
            if (task.getFeedback() != -1) {
                json.put("feedback", task.getFeedback() + "");
            }
            json.put("assignor", task.getAssignor());
            json.put("priority", task.getPriority() + "");
            JSONArray assignees = new JSONArray();

            for (int i = 0; i < task.getAssignees().size(); i++) {
                assignees.put(task.getAssignees().get(i));
            }
            json.put("assignee", assignees);

            JSONArray followers = new JSONArray();

            for (int i = 0; task.getFollowers() != null && i < task.getFollowers().size(); i++) {
                followers.put(task.getFollowers().get(i));
            }

            json.put("follower", followers);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        FileLogger.warn("TaskManagement", "Generated task: " + json.toString());

        return json.toString();
    }

    /**
     * Serialises a partial-update (edit) action into a JSON string.
     *
     * <p>Only the fields present in {@code mapOfTask} are included.
     * {@code assignee} and {@code follower} values are comma-separated lists
     * that are serialised as JSON arrays of strings.</p>
     *
     * @param mapOfTask map of field-name → new value for the changed fields only
     * @param taskId    the global task ID of the task to update
     * @return JSON string ready to prefix with {@code ::TaSkIM::} and send
     */
    public static String editTaskToJson(HashMap<String, String> mapOfTask, String taskId) {
        JSONObject json = new JSONObject();

        try {
            json.put("action", "1");
            json.put("id", taskId);

            for (Map.Entry<String, String> entry : mapOfTask.entrySet()) {
                if (entry.getKey().equalsIgnoreCase("assignee") ||
                        entry.getKey().equalsIgnoreCase("follower")) {
                    JSONArray assignees = new JSONArray();

                    if (entry.getValue().contains(",")) {
                        String[] assigneeList = entry.getValue().split(",");
                        for (int i = 0; i < assigneeList.length; i++) {
                            assignees.put(assigneeList[i]);
                        }
                    } else if (!entry.getValue().isEmpty()) {
                        assignees.put(entry.getValue());
                    }
                    json.put(entry.getKey(), assignees);
                } else {
                    json.put(entry.getKey(), entry.getValue());
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        FileLogger.warn("TaskManagement", "Generated Edit task: " + json.toString());
        return json.toString();
    }

    public static String deleteTaskToJson(String taskId) {
        JSONObject json = new JSONObject();

        try {
            json.put("action", "2");
            json.put("id", taskId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        FileLogger.warn("TaskManagement", "Generated Edit task: " + json.toString());
        return json.toString();
    }

    public static Task jsonToTask(String jsonStr) {
        TaskEntry.TaskBuilder taskBuilder = new TaskEntry.TaskBuilder();

        try {
            JSONObject taskObj = new JSONObject(jsonStr.trim());

            taskBuilder.withTaskId(taskObj.getString("id")).withTitle(taskObj.getString("title")).withDetails(taskObj.getString("details"))
                    .withStartDate(Long.valueOf(taskObj.getString("s_date")))
                    .withEndDate(Long.valueOf(taskObj.getString("e_date")))
                    .withStatus(Short.valueOf(taskObj.getString("status")))
                    .withPriority(Short.valueOf(taskObj.getString("priority")));
            if (taskObj.has("feedback")) {
                short feedB = Short.valueOf(taskObj.getString("feedback"));
                taskBuilder.withFeedback(feedB);
            } else {
                taskBuilder.withFeedback((short) -1);
            }
            taskBuilder.withReference(taskObj.getString("assignor"));

            JSONArray assigneeArray = taskObj.getJSONArray("assignee");
            JSONArray followerArray = taskObj.getJSONArray("follower");

            List<String> assignees = new ArrayList<>();
            List<String> followers = new ArrayList<>();

            for (int i = 0; i < assigneeArray.length(); i++) {
                assignees.add(assigneeArray.getString(i));
            }


            for (int i = 0; i < followerArray.length(); i++) {
                followers.add(followerArray.getString(i));
            }

            taskBuilder.withUserType(UserType.ASSIGNEE);

            for (int i = 0; i < assigneeArray.length(); i++) {
                if (assigneeArray.get(i).equals(UserSession.getUsername())) {
                    taskBuilder.withUserType(UserType.ASSIGNEE);
                    break;
                }
            }

            for (int i = 0; i < followerArray.length(); i++) {
                if (followerArray.get(i).equals(UserSession.getUsername())) {
                    taskBuilder.withUserType(UserType.FOLLOWER);
                    break;
                }
            }

            taskBuilder.withAssignees(assignees);
            taskBuilder.withFollowers(followers);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return taskBuilder.build();
    }

    /**
     * Returns {@code true} if {@code message} is a task lifecycle message
     * (create / edit / delete) — i.e. it contains {@code ::TaSkIM::} and
     * does <em>not</em> contain the word "comment".
     *
     * @param message raw message body
     * @return {@code true} if this is a create, edit, or delete task message
     */
    public static boolean isTaskMessage(String message) {
        return message.contains("::TaSkIM::") && !message.contains("comment");
    }

    /**
     * Extracts the comment text from a {@code ::TaSkIM::} comment message.
     *
     * <p>If {@code message} is not a comment message (does not contain both
     * {@code "comment"} and {@code "::TaSkIM::"}), or its JSON cannot be parsed,
     * the original {@code message} string is returned unchanged.</p>
     *
     * <p>Expected wire format for a comment:</p>
     * <pre>
     * {@code ::TaSkIM::{"comment":"<text>"}}
     * </pre>
     *
     * @param message raw message body
     * @return the comment text (or {@code message} if not a comment)
     */
    public static String extractComment(String message) {
        String comment = message;

        if (message.contains("::TaSkIM::") && message.contains("comment")) {
            String jsonStr = message.replace("::TaSkIM::", "");
            try {
                JSONObject taskObj = new JSONObject(jsonStr.trim());
                comment = taskObj.getString("comment");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return comment;
    }

    /**
     * Sends a task message to the dialer GUI via a local broadcast.
     * The message body is prefixed with {@code ::TaSkIM::} before being embedded in the data array.
     *
     * <p><b>Note:</b> this method wraps {@code message} with {@code ::TaSkIM::} unconditionally;
     * callers must not pre-prefix the string.</p>
     *
     * @param context     context used to obtain the LocalBroadcastManager
     * @param destination extra key under which the data array is put
     * @param to          first element of the data array
     * @param message     raw message body (without the {@code ::TaSkIM::} prefix)
     */
    public static void sendTaskBroadcast(Context context, String destination, String to, String message) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        final String[] dataToSend = {to, "::TaSkIM::" + message, "1", "0"};
        intent.putExtra(destination, dataToSend);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static Task readTaskFromDb(Context context, String globalTaskId) {
        Task task = new Task();
        Cursor c = DataHelper.getInstance(context).getTaskById(globalTaskId);

        if (c != null && c.moveToFirst()) {
            task.setId(globalTaskId);
            task.setTitle(c.getString(c.getColumnIndex("task_name")));
            task.setDetails(c.getString(c.getColumnIndex("details")));
            task.setAssignor(c.getString(c.getColumnIndex("assigner_name")));
            task.parseAssignees(c.getString(c.getColumnIndex("assignees_name")));
            task.parseFollowers(c.getString(c.getColumnIndex("followers_name")));
            task.setStartDate(c.getLong(c.getColumnIndex("start_date")));
            task.setEndDate(c.getLong(c.getColumnIndex("end_date")));
            task.setStatus((short) (c.getInt(c.getColumnIndex("status"))));
            task.setFeedback((short) (c.getInt(c.getColumnIndex("feedback"))));
            task.setPriority((short) (c.getInt(c.getColumnIndex("priority"))));
            task.setExtraInfo(c.getString(c.getColumnIndex("comment")));
        }
        if (c != null) {
            c.close();
        }

        return task;
    }

    public static void handleTaskMessage(DialerService context, String fromURI, String message) {
        if (TextUtils.isEmpty(message)) return;

        String content = message.replace("::TaSkIM::", "");

        if (content.contains("\"action\":\"0\"")) {
            createTask(context, fromURI, content);
        } else if (content.contains("\"action\":\"1\"")) {
            updateTask(context, fromURI, content);
        } else if (content.contains("\"action\":\"2\"")) {
            deleteTask(context, fromURI, content);
        }
    }

    /**
     * Dispatches a task message whose payload type may be ambiguous.
     *
     * <p>If the payload contains {@code "action":"0"} (create), it is routed to
     * {@link #createTask}. If it contains {@code "action":"1"} (edit), it is
     * routed to {@link #updateTask}, and {@code "action":"2"} (delete) to
     * {@link #deleteTask}. Any other payload falls back to showing a task
     * notification populated from the local database by {@code taskId}.</p>
     *
     * <p><b>Warning:</b> If several action markers are present in the same payload
     * (which should not happen in practice), the create path takes precedence,
     * then the edit path.</p>
     *
     * @param context service context used for database and notification access
     * @param from    sender
     * @param text    raw message body
     * @param taskId  global task ID used for the fallback database lookup
     */
    public static void dispatchTaskMessage(DialerService context, String from, String text, String taskId) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        String content = text.replace("::TaSkIM::", "");
        if (content.contains("\"action\":\"0\"")) {
            createTask(context, from, content);
        } else if (content.contains("\"action\":\"1\"")) {
            updateTask(context, from, content);
        } else if (content.contains("\"action\":\"2\"")) {
            deleteTask(context, from, content);
        } else {
            Task task = readTaskFromDb(context, taskId);
            NotificationHelper.getInstance(context).showTaskNotification(from, task, -1);
        }
    }

    private static void deleteTask(DialerService context, String from, String text) {
        try {
            JSONObject taskJson = new JSONObject(text.trim());
            String globalTaskId = taskJson.getString("id");

            Task task = readTaskFromDb(context, globalTaskId);
            DataHelper.getInstance(context).deleteTask(globalTaskId);
            NotificationHelper.getInstance(context).showTaskNotification(from, task, 2);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private static void updateTask(DialerService context, String from, String text) {
        Task task = new Task();

        int notifIndex = 1;

        try {
            JSONObject taskJson = new JSONObject(text.trim());

            String globalTaskId = taskJson.getString("id");

            task = readTaskFromDb(context, globalTaskId);

            Iterator<String> keySet = taskJson.keys();

            while (keySet.hasNext()) {

                String key = keySet.next();

                switch (key) {
                    case "title":
                        task.setTitle(taskJson.getString("title"));
                        break;
                    case "details":
                        task.setDetails(taskJson.getString("details"));
                        break;
                    case "s_date":
                        task.setStartDate(Long.valueOf(taskJson.getString("s_date")));
                        break;
                    case "e_date":
                        task.setEndDate(Long.valueOf(taskJson.getString("e_date")));
                        break;
                    case "status":
                        task.setStatus(Short.valueOf(taskJson.getString("status")));
                        break;

                    case "priority":
                        task.setPriority(Short.valueOf(taskJson.getString("priority")));
                        break;
                    case "feedback":
                        task.setFeedback(Short.valueOf(taskJson.getString("feedback")));
                        break;
                    case "assignee":
                        JSONArray jsonArray = taskJson.getJSONArray("assignee");
                        List<String> nameList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            nameList.add(jsonArray.getString(i));
                        }
                        task.setAssignees(nameList);
                        break;
                    case "follower":
                        JSONArray followerArray = taskJson.getJSONArray("follower");
                        List<String> followerName = new ArrayList<>();
                        for (int i = 0; i < followerArray.length(); i++) {
                            followerName.add(followerArray.getString(i));
                        }
                        task.setFollowers(followerName);
                        break;
                    case "comment":
                        String comment = taskJson.getString("comment");
                        DataHelper.getInstance(context).insertTaskGroupMessage(from, globalTaskId, comment);
                        notifIndex = -1;
                        break;
                    default:
                        break;
                }
                taskJson.get(key);

                if (notifIndex == 1) {
                    Intent intent = new Intent("task_updated");
                    intent.putExtra("updated_task", globalTaskId);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String taskGroupID = DataHelper.getInstance(context).getGroupIdByName(task.getId());

        TaskNotifier.notifyTaskUpdated(context, taskGroupID, from, text);

        DataHelper.getInstance(context).updateTask(task, task.getId());
        NotificationHelper.getInstance(context).showTaskNotification(from, task, notifIndex);

    }

    private static void createTask(DialerService context, String from, String text) {
        Task task = jsonToTask(text);

        String taskGroupID = DataHelper.getInstance(context).getGroupIdByName(task.getId());
        TaskNotifier.notifyTaskCreated(context, taskGroupID, from, task);

        DataHelper.getInstance(context).insertBurnTimerEntry(task);
        NotificationHelper.getInstance(context).showTaskNotification(from, task, 0);
    }

}
