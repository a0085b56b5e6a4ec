/*
 * Hosts the call log as a ViewPager of two CallLogFragment pages, created with newInstance(false)
 * and newInstance(true) and handed to CallLogPagerAdapter. Tab views and buttons send clicks to
 * onClick, which switches pages or opens the dialer. A CallLogPageChangeListener follows swipes,
 * and a DeleteHistoryClickListener handles the delete-all button. Each resume clears the
 * missed-call notification. Both the back key and the back button go through goBackToRoot, which
 * acts only when the activity is embedded in a RootActivity parent.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUIActivity;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.NotificationHelper;
import com.elvalio.pbxdialer.R;

import java.util.ArrayList;

public class CallLogActivity extends BaseActivity implements View.OnClickListener {
    private androidx.fragment.app.FragmentPagerAdapter pagerAdapter;
    TextView allTab, voipCallTab, accessNumberTab;
    LinearLayout missedCallTabContainer;
    private ImageView missedCallTab;
    private Button deleteCallLogButton, dialpadButton;
    ImageView backButton;
    ImageButton deleteAllButton;
    ViewPager viewPager;

    /**
     * List order is pager order: onClick maps the All tab to index 0 and the missed-call tab to
     * index 1.
     */
    ArrayList<CallLogFragment> fragments = new ArrayList<CallLogFragment>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calllog_activity_layout);

        // Plays the slide-up animation for this activity's entrance.
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        allTab = (TextView) findViewById(R.id.all_tab);
        voipCallTab = (TextView) findViewById(R.id.voip_call_tab);
        accessNumberTab = (TextView) findViewById(R.id.access_number_tab);
        missedCallTabContainer = (LinearLayout) findViewById(R.id.missed_call_tab_container);
        allTab.setOnClickListener(this);
        missedCallTabContainer.setOnClickListener(this);
        missedCallTab = (ImageView) findViewById(R.id.missed_call_tab);
        deleteCallLogButton = (Button) findViewById(R.id.delete_call_log);
        deleteCallLogButton.setOnClickListener(this);
        dialpadButton = (Button) findViewById(R.id.dialpad_button);
        dialpadButton.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        fragments.add(CallLogFragment.newInstance(false));
        fragments.add(CallLogFragment.newInstance(true));

        pagerAdapter = new CallLogPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // With the two pages added above, the else branch runs: it shows the tab strip and styles
        // the All tab as selected.
        if (fragments.size() == 1) {
            findViewById(R.id.call_history).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.calllog_tabs).setVisibility(View.VISIBLE);
            allTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
            allTab.setTextColor(getResources().getColor(R.color.white));
        }
        // The All and Missed tabs show whatever the VoIP and call-through settings are, and the
        // page listener is added once.
        addPageListener();
        findViewById(R.id.calllog_tabs).setVisibility(View.VISIBLE);
        deleteAllButton = (ImageButton) findViewById(R.id.btn_delete_all);
        deleteAllButton.setOnClickListener(new DeleteHistoryClickListener(this));
    }

    @Override
    protected void onResume() {
        // Cancels the missed-call notification on every resume, before the superclass call.
        NotificationHelper.getInstance(this).cancelMissedCallNotification();
        super.onResume();
    }

    private void addPageListener() {
        viewPager.addOnPageChangeListener(new CallLogPageChangeListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_tab:
                viewPager.setCurrentItem(0);
                break;
            case R.id.missed_call_tab_container:
                viewPager.setCurrentItem(1);
                break;
            case R.id.voip_call_tab:
                viewPager.setCurrentItem(1);
                break;
            case R.id.access_number_tab:
                // Index 2 lies past the two pages; ViewPager clamps it to the last page.
                viewPager.setCurrentItem(2);
                break;
            case R.id.missed_call_tab:
                viewPager.setCurrentItem(1);
                break;
            case R.id.delete_call_log:
                int currentPos = viewPager.getCurrentItem();
                if (fragments.get(currentPos) != null) {
                    fragments.get(currentPos);
                }
                break;
            case R.id.dialpad_button:
                // Opens the dialer with the same slide-up animation used on entry.
                startActivity(new Intent(this, ITelMobileDialerGUIActivity.class));
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                break;
            case R.id.back_button:
                goBackToRoot();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and routed to goBackToRoot; any other key is reported as
        // unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackToRoot();
            return true;
        } else {
            return false;
        }
    }

    /**
     * When the activity is embedded, its parent must be a RootActivity or the cast throws
     * ClassCastException. Without a parent nothing happens, so back leaves this screen open.
     */
    private void goBackToRoot() {
        if (getParent() != null) {
            ((RootActivity) getParent()).selectChatsTab();
        }
    }
}
