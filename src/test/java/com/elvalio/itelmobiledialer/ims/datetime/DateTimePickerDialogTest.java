package com.elvalio.itelmobiledialer.ims.datetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.DatePicker;
import com.elvalio.itelmobiledialer.customview.CustomTimePicker;
import com.elvalio.itelmobiledialer.ims.chatWindow.messageSender.MessageSender;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.pbxdialer.R;
import java.util.Calendar;
import java.util.Date;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 53: a date and time picked a day ahead is handed on, and a text scheduled a few seconds
 * ahead goes through DialerService to the switch, which holds it for B until its time; once
 * delivered it is no longer a scheduled message.
 */
@RunWith(RobolectricTestRunner.class)
public class DateTimePickerDialogTest {
    private Engine engine;

    @Before
    public void setUp() throws Exception {
        engine = new Engine();
    }

    @After
    public void tearDown() throws Exception {
        engine.close();
    }

    @Test
    public void pickedTimeSchedulesTheMessageForB() throws Exception {
        engine.start();
        assertEquals(200, engine.bob.register());
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Date[] picked = new Date[1];
        DateTimePickerDialog.show(screen, (date, sendLater) -> picked[0] = date);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        CustomTimePicker time = dialog.findViewById(R.id.timePicker);
        time.setHour(10);
        time.setMinute(30);
        dialog.findViewById(R.id.done_button).performClick();
        assertNotNull(picked[0]);
        assertTrue(picked[0].getTime() > System.currentTimeMillis());

        MessageSender sender = MessageSender.getInstance();
        sender.setBuilder(sender.newBuilder().setDestination("1002"));
        long due = System.currentTimeMillis() + 4000;
        assertTrue(sender.scheduleText("1002", "see you soon", new Date(due), false));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // held at the switch until its time, then delivered (a busy machine only delays it)
        String message = engine.bob.awaitRequest("MESSAGE", 60000);
        assertNotNull(message);
        assertTrue(System.currentTimeMillis() >= due);
        assertTrue(message.contains("see you soon"));
        // delivered at its time, it leaves the scheduled ones for the thread
        Engine.await(() -> "0".equals(Engine.query("SELECT futuresendtime FROM messages WHERE messagecontent=?", "see you soon")));
    }
}
