package com.elvalio.itelmobiledialer.taskmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import com.elvalio.itelmobiledialer.taskmanagement.TaskEntry.Task;
import com.elvalio.itelmobiledialer.taskmanagement.TaskEntry.UserType;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.pbxdialer.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the task messages: roles of received tasks, deletion, the update lines and comment parsing. */
@RunWith(RobolectricTestRunner.class)
public class TaskMessageHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aFollowedTaskIsFiledAsFollowedAndItsDeletionRemovesItAndOpensTheList() throws Exception {
        try (Engine engine = new Engine().start()) {
            assertEquals(200, engine.bob.register());
            String taskId = "::TaSk::1002" + System.currentTimeMillis();
            engine.bob.createGroup("tg1002", taskId, "1001", true);
            Engine.await(() -> taskId.equals(Engine.query("SELECT groupname FROM group_table WHERE groupid='tg1002'")));
            engine.bob.sendGroupMessage("tg1002", "d1", "::TaSkIM::" + TaskMessageHandler.taskToJson(new Task(taskId, "Plan",
                    "d", 1, 2, (short) 0, (short) 0, (short) -1, "1002", Arrays.asList("1003"), Arrays.asList("1001"), UserType.ASSIGNOR)));
            Engine.await(() -> Engine.query("SELECT user_type FROM tasks WHERE taskid=?", taskId) != null);
            assertEquals("FOLLOWER", Engine.query("SELECT user_type FROM tasks WHERE taskid=?", taskId));

            engine.bob.sendGroupMessage("tg1002", "d2", "::TaSkIM::" + TaskMessageHandler.deleteTaskToJson(taskId));
            Engine.await(() -> Engine.query("SELECT taskid FROM tasks WHERE taskid=?", taskId) == null);
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Engine.await(() -> shadowOf(manager).getAllNotifications().stream().anyMatch(n -> text(n).endsWith(
                    app.getString(R.string.has_deleted_a_task))));
            Notification deleted = shadowOf(manager).getAllNotifications().get(0);
            assertEquals("1002 " + app.getString(R.string.has_deleted_a_task), text(deleted));
            assertEquals(TaskListActivity.class.getName(),
                    shadowOf(deleted.contentIntent).getSavedIntent().getComponent().getClassName());
        }
    }

    @Test
    public void anUpdateWritesOneLinePerShownFieldInTheYouFormAndBadJsonWritesNone() {
        app.getSharedPreferences("PBXDialer", 0).edit().putString("username", "1001").commit();
        TaskNotifier.notifyTaskUpdated(app, "g7", "1001",
                "{\"action\":\"1\",\"id\":\"t\",\"title\":\"New\",\"assignee\":[\"1002\"],\"e_date\":\"5\"}");
        TaskNotifier.notifyTaskUpdated(app, "g7", "1001", "{\"title\":");
        List<String> lines = new ArrayList<>();
        try (android.database.Cursor c = com.elvalio.itelmobiledialer.xdatabase.DatabaseManager.getDatabase().getReadableDatabase()
                .rawQuery("SELECT messagecontent FROM group_messages WHERE groupid='g7' ORDER BY rowid", null)) {
            while (c.moveToNext()) {
                lines.add(c.getString(0));
            }
        }
        assertEquals(Arrays.asList("You " + app.getString(R.string.changed_title_to) + " New",
                "You " + app.getString(R.string.changed_end_date)), lines);
    }

    @Test
    public void commentsAreNoTaskEventsAndUnreadableOnesStayAsSent() {
        String comment = "::TaSkIM::" + "{\"action\":\"1\",\"id\":\"t\",\"comment\":\"Done?\"}";
        assertFalse(TaskMessageHandler.isTaskMessage(comment));
        assertTrue(TaskMessageHandler.isTaskMessage("::TaSkIM::" + TaskMessageHandler.deleteTaskToJson("t")));
        assertEquals("Done?", TaskMessageHandler.extractComment(comment));
        assertEquals("::TaSkIM::{comment", TaskMessageHandler.extractComment("::TaSkIM::{comment"));
        assertNull(TaskMessageHandler.jsonToTask("{\"id\":\"t\"}").getTitle());
    }

    @Test
    public void anEditToOneAssigneeSendsThatAssignee() throws Exception {
        java.util.HashMap<String, String> edit = new java.util.HashMap<>();
        edit.put("assignee", "1003");
        assertEquals("[\"1003\"]", new org.json.JSONObject(TaskMessageHandler.editTaskToJson(edit, "t")).getJSONArray("assignee").toString());
    }

    private static String text(Notification n) {
        CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
        return text == null ? "" : text.toString();
    }
}
