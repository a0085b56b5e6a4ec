package com.elvalio.itelmobiledialer.taskmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import androidx.recyclerview.widget.RecyclerView;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.phonebook.ContactEntry;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.pbxdialer.R;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A creates a task for B from the task list; it goes to B through the switch as a task group message. */
@RunWith(RobolectricTestRunner.class)
public class TaskCreateActivityTest {

    @Test
    public void createsATaskForBAndRefusesOneWithoutTitle() throws Exception {
        try (Engine engine = new Engine().start()) {
            assertEquals(200, engine.bob.register());
            ContactEntry bob = new ContactEntry();
            bob.name = "Bob";
            bob.number = bob.processedNumber = bob.actualPin = "1002";
            DataHelper.getInstance(engine.app).saveContact(bob);
            DataHelper.getInstance(engine.app).markPeerActive("1002");

            TaskListActivity list = Robolectric.buildActivity(TaskListActivity.class).setup().get();
            list.findViewById(R.id.tv_assign_new_task).performClick();
            TaskCreateActivity create = Robolectric.buildActivity(TaskCreateActivity.class,
                    shadowOf(engine.app).getNextStartedActivity()).setup().get();

            create.findViewById(R.id.button).performClick();
            assertEquals(create.getString(R.string.enter_all_attributes), ShadowToast.getTextOfLatestToast());

            ((EditText) create.findViewById(R.id.name)).setText("Report");
            ((EditText) create.findViewById(R.id.detail)).setText("Write the report");
            ((Spinner) create.findViewById(R.id.priority_spinner)).setSelection(2);
            pickDate(create, R.id.tvStartDate, 0);
            pickDate(create, R.id.tvEndDate, 1);
            create.findViewById(R.id.assign).performClick();
            ShadowActivity.IntentForResult ask = shadowOf(create).getNextStartedActivityForResult();
            ContactPickerActivity picker = Robolectric.buildActivity(ContactPickerActivity.class, ask.intent).setup().get();
            RecyclerView contacts = picker.findViewById(R.id.group_recyclerView);
            Engine.await(() -> contacts.getAdapter().getItemCount() == 1);
            contacts.measure(0, 0);
            contacts.layout(0, 0, 480, 800);
            contacts.findViewHolderForAdapterPosition(0).itemView.performClick();
            picker.findViewById(R.id.group_done_field).performClick();
            shadowOf(create).receiveResult(ask.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

            create.findViewById(R.id.button).performClick();
            Engine.await(() -> Engine.query("SELECT task_name FROM tasks") != null);
            assertTrue(create.isFinishing());
            String taskId = Engine.query("SELECT taskid FROM tasks");
            assertEquals("Report", Engine.query("SELECT task_name FROM tasks WHERE taskid=?", taskId));
            assertEquals("1002,", Engine.query("SELECT assignees_name FROM tasks WHERE taskid=?", taskId));
            String atBob = engine.bob.awaitRequest("SUBSCRIBE", 20000);
            assertNotNull(atBob);
            // B files the group under the id it reads from X-GroupID; the task's comments are keyed by it
            assertTrue(atBob, atBob.contains("X-GroupID: " + taskId + "\r\n"));
        }
    }

    /** Opens the date dialog of the view and picks today plus the given years. */
    private static void pickDate(Activity activity, int view, int years) {
        activity.findViewById(view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(c.get(Calendar.YEAR) + years, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.findViewById(R.id.done_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
