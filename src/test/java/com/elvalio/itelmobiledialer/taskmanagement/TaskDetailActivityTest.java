package com.elvalio.itelmobiledialer.taskmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.elvalio.itelmobiledialer.taskmanagement.TaskEntry.Task;
import com.elvalio.itelmobiledialer.taskmanagement.TaskEntry.UserType;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.pbxdialer.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** B's task, comment and status change arrive in the task's group; A reads them in the detail screen and comments back. */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailActivityTest {

    @Test
    public void incomingTaskCommentAndStatusShowAndACommentReachesB() throws Exception {
        try (Engine engine = new Engine().start()) {
            assertEquals(200, engine.bob.register());
            String taskId = "::TaSk::1002" + System.currentTimeMillis();
            engine.bob.createGroup("tg1002", taskId, "1001", true);
            Engine.await(() -> taskId.equals(Engine.query("SELECT groupname FROM group_table WHERE groupid='tg1002'")));

            long now = System.currentTimeMillis();
            engine.bob.sendGroupMessage("tg1002", "t1", "::TaSkIM::" + TaskMessageHandler.taskToJson(new Task(taskId, "Report",
                    "Write it", now, now + 86400000L, (short) 0, (short) 1, (short) -1, "1002", Arrays.asList("1001"),
                    new ArrayList<>(), UserType.ASSIGNOR)));
            Engine.await(() -> Engine.query("SELECT user_type FROM tasks WHERE taskid=?", taskId) != null);
            assertEquals("ASSIGNEE", Engine.query("SELECT user_type FROM tasks WHERE taskid=?", taskId));
            NotificationManager notifications = (NotificationManager) engine.app.getSystemService(Context.NOTIFICATION_SERVICE);
            Engine.await(() -> shadowOf(notifications).size() == 1);
            Notification shown = shadowOf(notifications).getAllNotifications().get(0);
            assertEquals("Report", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals("1002 " + engine.app.getString(R.string.has_added_a_new_task),
                    shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

            engine.bob.sendGroupMessage("tg1002", "t2", "::TaSkIM::" + TaskMessageHandler.editTaskToJson(map("comment", "Started?"), taskId));
            engine.bob.sendGroupMessage("tg1002", "t3", "::TaSkIM::" + TaskMessageHandler.editTaskToJson(map("status", "2"), taskId));
            Engine.await(() -> "2".equals(Engine.query("SELECT status FROM tasks WHERE taskid=?", taskId)));
            assertNotNull(Engine.query("SELECT messagecontent FROM group_messages WHERE groupid='tg1002' AND messagecontent=?",
                    "1002 " + engine.app.getString(R.string.changed_status_to) + " Completed"));

            TaskListActivity list = Robolectric.buildActivity(TaskListActivity.class).setup().get();
            RecyclerView tasks = list.assigneeFragment.getView().findViewById(R.id.recycler_view);
            Engine.await(() -> tasks.getAdapter() != null && tasks.getAdapter().getItemCount() == 1);
            tasks.measure(0, 0);
            tasks.layout(0, 0, 480, 800);
            assertEquals("Completed", ((TextView) tasks.getChildAt(0).findViewById(R.id.status)).getText().toString());
            tasks.getChildAt(0).findViewById(R.id.parent).performClick();

            TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class,
                    shadowOf(engine.app).getNextStartedActivity()).setup().get();
            assertEquals("Report", ((TextView) detail.findViewById(R.id.name)).getText().toString());
            assertEquals("Completed", ((TextView) detail.findViewById(R.id.status)).getText().toString());
            RecyclerView comments = detail.dimFragment.getView().findViewById(R.id.recycler_view);
            Engine.await(() -> comments.getAdapter() != null && comments.getAdapter().getItemCount() > 0);
            // measured as the window measures the screen: the thread sits in the scroll below the task's fields
            View screen = detail.findViewById(R.id.main);
            screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 480, 800);
            assertEquals(comments.getAdapter().getItemCount(), comments.getChildCount());
            StringBuilder shownText = new StringBuilder("|");
            for (int i = 0; i < comments.getChildCount(); i++) {
                TextView line = comments.getChildAt(i).findViewById(R.id.comment);
                TextView system = comments.getChildAt(i).findViewById(R.id.text);
                shownText.append(line != null ? "comment:" + line.getText() : "system:" + system.getText()).append('|');
            }
            assertTrue(shownText.toString(), shownText.toString().contains("|comment:Started?|"));
            assertFalse(shownText.toString(), shownText.toString().contains("::TaSkIM::"));
            assertTrue(shownText.toString(), shownText.toString().contains(
                    "|system:1002 " + engine.app.getString(R.string.changed_status_to) + " Completed|"));

            ((EditText) detail.findViewById(R.id.edit_comment)).setText("On it");
            detail.findViewById(R.id.send_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            String atBob = engine.bob.awaitRequest("MESSAGE", 20000);
            assertNotNull(atBob);
            assertTrue(atBob, atBob.contains("\"comment\":\"On it\""));

            // the assignee changes the status of a task that has no feedback yet
            detail.findViewById(R.id.editTask).performClick();
            TaskCreateActivity edit = Robolectric.buildActivity(TaskCreateActivity.class,
                    shadowOf(engine.app).getNextStartedActivity()).setup().get();
            ((Spinner) edit.findViewById(R.id.status_spinner)).setSelection(1);
            shadowOf(Looper.getMainLooper()).idle();
            edit.findViewById(R.id.button).performClick();
            assertTrue(edit.isFinishing());
            assertEquals("1", Engine.query("SELECT status FROM tasks WHERE taskid=?", taskId));
        }
    }

    private static HashMap<String, String> map(String key, String value) {
        HashMap<String, String> m = new HashMap<>();
        m.put(key, value);
        return m;
    }
}
