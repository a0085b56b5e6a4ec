package com.elvalio.itelmobiledialer.taskmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.taskmanagement.TaskEntry.Task;
import com.elvalio.itelmobiledialer.taskmanagement.TaskEntry.UserType;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.pbxdialer.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The task lists by role, opening a task, and deleting one of the user's own tasks (its page empties). */
@RunWith(RobolectricTestRunner.class)
public class TaskListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listsTasksByRoleOpensAndDeletes() throws Exception {
        app.getSharedPreferences("PBXDialer", 0).edit().putString("username", "1001").commit();
        long due = System.currentTimeMillis() + 86400000L;
        DataHelper data = DataHelper.getInstance(app);
        data.saveTask(new Task("g1", "Mine", "d", 1, due, (short) 0, (short) 1, (short) -1, "1001",
                Arrays.asList("1002"), new ArrayList<>(), UserType.ASSIGNOR));
        data.saveTask(new Task("g2", "Theirs", "d", 1, due, (short) 1, (short) 1, (short) -1, "1002",
                Arrays.asList("1001"), new ArrayList<>(), UserType.ASSIGNEE));
        List<Intent> sent = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));

        TaskListActivity list = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        RecyclerView assigned = rows(list.assigneeFragment.getView());
        RecyclerView mine = rows(list.assignorFragment.getView());
        assertEquals("Theirs", ((TextView) assigned.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("In progress", ((TextView) assigned.getChildAt(0).findViewById(R.id.status)).getText().toString());
        assertEquals("Mine", ((TextView) mine.getChildAt(0).findViewById(R.id.name)).getText().toString());

        assigned.getChildAt(0).findViewById(R.id.parent).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("g2", open.getStringExtra("taskid"));

        mine.getChildAt(0).findViewById(R.id.parent).performLongClick();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Engine.query("SELECT taskid FROM tasks WHERE taskid='g1'"));
        // the page's last task leaves it
        Engine.await(() -> mine.getAdapter().getItemCount() == 0);
        assertEquals("::TaSkIM::" + TaskMessageHandler.deleteTaskToJson("g1"),
                sent.get(sent.size() - 1).getStringArrayExtra("outgoinggroupmessage")[1]);
    }

    private static RecyclerView rows(android.view.View page) throws InterruptedException {
        RecyclerView list = page.findViewById(R.id.recycler_view);
        Engine.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }
}
