package com.elvalio.itelmobiledialer.phonebook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.pbxdialer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A name typed into the directory search finds the subscriber on the switch, who can be added to the contacts. */
@RunWith(RobolectricTestRunner.class)
public class DirectorySearchActivityTest {
    @Test
    public void findsSubscriberAndAddsToContacts() throws Exception {
        try (Engine engine = new Engine().start()) {
            DirectorySearchActivity search = Robolectric.buildActivity(DirectorySearchActivity.class,
                    new Intent(engine.app, DirectorySearchActivity.class).putExtra(DirectorySearchActivity.QUERY_TEXT_EXTRA, "1002"))
                    .setup().get();
            Engine.await(() -> DirectorySearchActivity.contacts.size() == 1);
            RecyclerView list = search.findViewById(R.id.list_bubbletone);
            Lists.settle(list, 1);
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            assertEquals("1002", ((TextView) list.getChildAt(0).findViewById(R.id.person_name)).getText().toString());

            list.getChildAt(0).findViewById(R.id.add_to_contacts).performClick();
            Intent insert = shadowOf(search).getNextStartedActivity();
            assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
            assertEquals("1002", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        }
    }

    @Test
    public void clearedQueryTypedAgainSearchesAgain() throws Exception {
        try (Engine engine = new Engine().start()) {
            DirectorySearchActivity search = Robolectric.buildActivity(DirectorySearchActivity.class,
                    new Intent(engine.app, DirectorySearchActivity.class).putExtra(DirectorySearchActivity.QUERY_TEXT_EXTRA, "1002"))
                    .setup().get();
            Engine.await(() -> DirectorySearchActivity.contacts.size() == 1);
            EditText field = search.findViewById(R.id.searchText_bubbletone);
            field.setText("");
            assertEquals(0, DirectorySearchActivity.contacts.size());
            field.setText("1002");
            Engine.await(() -> DirectorySearchActivity.contacts.size() == 1);
        }
    }
}
