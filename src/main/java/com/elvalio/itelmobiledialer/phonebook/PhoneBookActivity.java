/*
 * Hosts the phone book: a ViewPager with an all-contacts page and a favourites page, tab views
 * that switch pages, header buttons, and a cursor loader that fills the static blockedNumbers set.
 * The value of RetryDefaults.failureCount when onCreate runs decides which fragment class backs
 * both pages. LoaderManager calls onCreateLoader for id 1, then calls onLoadFinished with each
 * cursor it delivers, and that call replaces the set's contents. Back navigation is handed to the
 * parent RootActivity rather than closing this activity.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.elvalio.itelmobiledialer.adapter.ContactPagerAdapter;
import com.elvalio.itelmobiledialer.d.RetryDefaults;
import com.elvalio.itelmobiledialer.d.ServerConfig;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.pbxdialer.R;

import java.util.HashSet;

public class PhoneBookActivity extends BaseActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks {

    private ViewPager viewPager;
    private ContactPagerAdapter pagerAdapter;
    TextView allTabLabel, allTab;
    private ImageView subscribedNumbersTab;
    private ImageView favouritesTab;
    LinearLayout favouritesTabContainer;


    public ImageView createNewGroupButton, addFavButton, backArrowButton;

    /**
     * Static and shared across the app. It holds the numbers from the most recent loader cursor
     * and is rebuilt in full on each delivery.
     */
    public static HashSet<String> blockedNumbers = new HashSet<String>();


    @Override
    public final void onLoadFinished(Loader loader,
                                     Object data) {

        Cursor cursor = (Cursor) data;

        // Clearing before refilling means numbers no longer in the cursor drop out. A null or
        // empty cursor leaves the set empty, and repeated numbers collapse into one entry.
        if (blockedNumbers != null) {
            blockedNumbers.clear();
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String number = cursor.getString(cursor.getColumnIndex("number"));
                    Log.e("blocked number", "  " + number);
                    blockedNumbers.add(number);
                } while (cursor.moveToNext());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phonebook_main);

        allTab = (TextView) findViewById(R.id.all_tab);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        pagerAdapter = new ContactPagerAdapter(getSupportFragmentManager());
        // With no recorded failures the server-backed fragments are used, and any failure count
        // switches both pages to ContactsFragment. Page 0 is ALL and page 1 is FAVORITE.
        if (RetryDefaults.failureCount == 0) {
            pagerAdapter.addFragment(ContactListFragmentServer.newInstance(ContactType.ALL));
            pagerAdapter.addFragment(ContactListFragmentServer.newInstance(ContactType.FAVORITE));
        } else {
            pagerAdapter.addFragment(ContactsFragment.newInstance(ContactType.ALL));
            pagerAdapter.addFragment(ContactsFragment.newInstance(ContactType.FAVORITE));
        }


        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        allTabLabel = (TextView) findViewById(R.id.all_tab);

        subscribedNumbersTab = (ImageView) findViewById(R.id.subscribed_numbers_tab);
        favouritesTab = (ImageView) findViewById(R.id.favourites_tab);

        favouritesTabContainer = (LinearLayout) findViewById(R.id.favourites_tab_container);

        allTabLabel.setOnClickListener(this);
        subscribedNumbersTab.setOnClickListener(this);
        favouritesTab.setOnClickListener(this);
        favouritesTabContainer.setOnClickListener(this);


        // Keeps up to four pages on each side alive, so with two pages neither fragment is
        // destroyed while swiping.
        viewPager.setOffscreenPageLimit(4);

        allTabLabel.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
        allTabLabel.setTextColor(getResources().getColor(R.color.white));
        viewPager.setOnPageChangeListener(new PhoneBookPageChangeListener(this));

        createNewGroupButton = (ImageView) findViewById(R.id.create_new_group_button);
        createNewGroupButton.setImageResource(R.drawable.ic_advanced_search);

        // The advanced-search button is hidden for the POLICE brand.
        if (ServerConfig.brand == DialerService.DialerBrand.POLICE) {
            createNewGroupButton.setVisibility(View.GONE);
        }



        backArrowButton = (ImageView) findViewById(R.id.back_arrow_button);
        addFavButton = (ImageView) findViewById(R.id.add_fav);

        createNewGroupButton.setOnClickListener(new AdvanceSearchOpenListener(this));

        backArrowButton.setOnClickListener(new PhoneBookRefreshListener(this));
        addFavButton.setOnClickListener(new AllContactsOpenListener(this));

        // Loader id 1 is served by onCreateLoader below, and its results arrive in onLoadFinished.
        LoaderManager.getInstance(this).initLoader(1, null, this);
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int i, Bundle args) {
        return new PhoneBookCursorLoader(this, this);
    }

    @Override
    public final void onLoaderReset(Loader loader) {

    }

    /**
     * Expects this activity to run inside a RootActivity parent, since getParent() is cast without
     * a check.
     */
    public final void returnToRoot() {
        RootActivity rootActivity = (RootActivity) getParent();

        rootActivity.selectChatsTab();

    }

    /**
     * A back press switches the parent to its chats tab instead of finishing this activity.
     */
    @Override
    public void onBackPressed() {
        returnToRoot();
    }

    @Override
    public void onClick(View v) {
        // Tab views map to pager pages: the all tab to 0, the subscribed-numbers views to 1 and
        // the favourites views to 2.
        switch (v.getId()) {
            case R.id.all_tab:
                viewPager.setCurrentItem(0);
                break;
            case R.id.subscribed_numbers_tab_container:
                viewPager.setCurrentItem(1);
                break;
            case R.id.subscribed_numbers_tab:
                viewPager.setCurrentItem(1);
                break;
            case R.id.favourites_tab_container:
                viewPager.setCurrentItem(2);
                break;
            case R.id.favourites_tab:
                viewPager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }
}
