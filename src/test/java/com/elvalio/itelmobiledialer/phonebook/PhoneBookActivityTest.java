package com.elvalio.itelmobiledialer.phonebook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.elvalio.itelmobiledialer.d.ServerConfig;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.pbxdialer.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Contacts tab lists the stored contacts, and the picker searches (or opens the directory search)
 * and adds favourites; the POLICE brand never shows the new-group button.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listsContactsSearchesAndAddsAFavourite() throws Exception {
        DataHelper.newInstance(app).saveContacts(new ArrayList<>(Arrays.asList(
                new ContactEntry("", "3001", "Ann", "", "", "3001", "", ""),
                new ContactEntry("", "3002", "Bob", "", "", "3002", "", ""))), "9999");
        PhoneBookActivity book = Robolectric.buildActivity(PhoneBookActivity.class).setup().get();
        List<Fragment> pages = book.getSupportFragmentManager().getFragments();
        RecyclerView all = pages.get(0).getView().findViewById(R.id.list);
        RecyclerView favourites = pages.get(1).getView().findViewById(R.id.list);
        Lists.settle(all, 2);
        assertEquals("Ann", ((TextView) all.getChildAt(0).findViewById(R.id.person_name)).getText().toString());

        book.findViewById(R.id.add_fav).performClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        AllContactActivty picker = Robolectric.buildActivity(AllContactActivty.class, pick).setup().get();
        RecyclerView found = picker.findViewById(R.id.list);
        Lists.settle(found, 2);
        EditText search = picker.findViewById(R.id.searchText);
        // a search lists its matches and then the directory search row
        search.setText("Bo");
        Lists.settle(found, 2);
        search.setText("");
        Lists.settle(found, 2);
        search.setText("Bob");
        Lists.settle(found, 2);
        found.measure(0, 0);
        found.layout(0, 0, 480, 800);
        found.getChildAt(1).performClick();
        assertEquals("Bob", shadowOf(app).getNextStartedActivity().getStringExtra(DirectorySearchActivity.QUERY_TEXT_EXTRA));
        found.getChildAt(0).findViewById(R.id.content).performClick();
        Lists.settle(favourites, 1);
        assertEquals(Arrays.asList("3002"), DataHelper.getInstance(app).getPreferencePins());
    }

    @Test
    public void policeBrandKeepsTheNewGroupButtonHiddenAfterPaging() {
        DialerService.DialerBrand brand = ServerConfig.brand;
        ServerConfig.brand = DialerService.DialerBrand.POLICE;
        try {
            PhoneBookActivity book = Robolectric.buildActivity(PhoneBookActivity.class).setup().get();
            book.findViewById(R.id.favourites_tab).performClick();
            assertEquals(View.VISIBLE, book.findViewById(R.id.add_fav).getVisibility());
            book.findViewById(R.id.all_tab).performClick();
            assertEquals(View.GONE, book.findViewById(R.id.add_fav).getVisibility());
            assertEquals(View.GONE, book.findViewById(R.id.create_new_group_button).getVisibility());
        } finally {
            ServerConfig.brand = brand;
        }
    }
}
