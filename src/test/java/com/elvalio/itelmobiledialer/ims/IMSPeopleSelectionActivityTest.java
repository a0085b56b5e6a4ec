package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.phonebook.ContactEntry;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.pbxdialer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Picking people: a tap ticks a row, and the tick stays when the list binds the row again. */
@RunWith(RobolectricTestRunner.class)
public class IMSPeopleSelectionActivityTest {
    @Test
    public void tickStaysWhenTheRowIsBoundAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContactEntry c = new ContactEntry();
        c.name = "User 1002";
        c.number = c.processedNumber = c.actualPin = "1002";
        DataHelper.getInstance(app).saveContact(c);
        DataHelper.getInstance(app).createSubscriber("1002");
        IMSPeopleSelectionActivity screen = Robolectric.buildActivity(IMSPeopleSelectionActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.people_list);
        Engine.await(() -> list.getAdapter().getCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        // the list binds its rows again, as when they scroll back into view
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertTrue("the tick is gone", ((CheckBox) list.getChildAt(0).findViewById(R.id.checkBoxSelection)).isChecked());
    }
}
