/*
 * Hosts the message screen: a two-page ViewPager with the APP chat history on page 0 and FUTURE
 * messages on page 1, along with tab headers and a search box. SearchTextWatcher forwards typed
 * text to currentFragment, which TabPageChangeListener keeps in step with the selected page. A
 * local receiver for "NATIVE_SMS_DELETE_FAILED_ACTION" is registered in onCreate and unregistered
 * in onDestroy. The back key asks for confirmation instead of leaving at once.
 */
package com.elvalio.itelmobiledialer.ims.chatHistory;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.elvalio.itelmobiledialer.ims.chatWindow.ChatWindowActivity;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.NotificationHelper;
import com.elvalio.pbxdialer.R;

import java.util.ArrayList;

public class MessageHistoriesHolderActivity extends BaseActivity {
    /**
     * The tab views and fragments are package-private because TabPageChangeListener and
     * SearchTextWatcher read and repaint them.
     */
    TextView messagesTab;
    LinearLayout inFutureContainer;
    TextView inFutureTab;
    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    private ImageView chatTabIcon;
    private FloatingActionButton createSingleChatButton;
    private ImageButton deleteLogButton;
    private ImageButton addGroupButton;
    EditText searchEditText;
    Handler handler;
    /**
     * This is the fragment that receives search text. It starts as chatFragment and is reassigned
     * only when the pager selects page 0 or 1.
     */
    Fragment currentFragment;

    /**
     * List order is page order for ChatHistoryPagerAdapter, so index 0 is chat and index 1 is
     * future.
     */
    ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    Fragment chatFragment = null;
    Fragment futureFragment = null;

    /**
     * Created with the field so it already exists when onCreate registers it and when onDestroy
     * unregisters it.
     */
    private BroadcastReceiver smsDeleteReceiver = new SmsDeleteFailedReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ims_main_layout);

        handler = new Handler();

        messagesTab = (TextView) findViewById(R.id.messages);
        chatTabIcon = (ImageView) findViewById(R.id.chat);
        inFutureContainer = (LinearLayout) findViewById(R.id.in_future_container);
        inFutureTab = (TextView) findViewById(R.id.in_future);
        deleteLogButton = (ImageButton) findViewById(R.id.delete_ims_log);
        addGroupButton = (ImageButton) findViewById(R.id.ib_add_group);
        createSingleChatButton = (FloatingActionButton) findViewById(R.id.createSingleChat);

        addGroupButton.setOnClickListener(new CreateGroupClickListener(this));
        createSingleChatButton.setOnClickListener(new ContactPickerClickListener(this));
        inFutureTab.setText("In future");

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // With only two pages, a limit of 2 keeps both fragments alive while the user switches
        // between them.
        viewPager.setOffscreenPageLimit(2);

        // The chat fragment must be added before the future fragment, because the add order fixes
        // their page positions.
        chatFragment = ChatHistoryFragment.newInstance(ChatHistoryFragment.ChatHistoryType.APP);
        currentFragment = chatFragment;
        fragments.add(chatFragment);

        futureFragment = ChatHistoryFragment.newInstance(ChatHistoryFragment.ChatHistoryType.FUTURE);
        fragments.add(futureFragment);

        pagerAdapter = new com.elvalio.itelmobiledialer.ims.chatHistory.ChatHistoryPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setCurrentItem(0);

        // The starting tab look is set here by hand, since the page-change listener is only
        // attached further down.
        messagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
        inFutureContainer.setBackgroundResource(R.drawable.viewpager_tab_background_right);

        searchEditText = (EditText) findViewById(R.id.etSearch);
        searchEditText.setMaxLines(1);
        searchEditText.addTextChangedListener(new SearchTextWatcher(this));

        /**
         * on swiping the viewpager make respective tab selected
         */
        inFutureTab.setTextColor(getResources().getColor(R.color.action_bar_icon_text_color));
        // Attached after the first page is set, so startup does not clear the search box or
        // reassign currentFragment.
        viewPager.addOnPageChangeListener(new TabPageChangeListener(this));

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("NATIVE_SMS_DELETE_FAILED_ACTION");
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        // The receiver stays registered until onDestroy removes it, so the failure alert can
        // appear at any point while the activity exists.
        broadcastManager.registerReceiver(smsDeleteReceiver, intentFilter);
    }


    @Override

    protected void onResume() {
        // Any pending message notification is cleared each time the screen comes to the front.
        NotificationHelper.getInstance(this).cancelMessageNotification();

        super.onResume();
    }

    /* Called when the user clicks a tab */
    public void onClick(View v) {
        Log.v("Tab id", "" + v.getId());
        // Each case repaints both tab backgrounds and then moves the pager. A real page change
        // also runs TabPageChangeListener, which clears the search box.
        switch (v.getId()) {
            case R.id.messages:
                messagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
                inFutureContainer.setBackgroundResource(R.drawable.viewpager_tab_background_right);
                viewPager.setCurrentItem(0);

                break;
            case R.id.chat:
                messagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
                inFutureContainer.setBackgroundResource(R.drawable.viewpager_tab_background_right_selected);

                viewPager.setCurrentItem(1);
                break;
            case R.id.in_future:
                messagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
                inFutureContainer.setBackgroundResource(R.drawable.viewpager_tab_background_right_selected);
                viewPager.setCurrentItem(2);
                break;
            case R.id.in_future_container:
                messagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
                inFutureContainer.setBackgroundResource(R.drawable.viewpager_tab_background_right_selected);
                viewPager.setCurrentItem(2);
                break;

        }
    }

    /**
     * Request 1001 carries the picked numbers. For example, ["A"] opens a one-to-one chat with
     * "number"=A, while ["A","B"] passes both as "selectednumbers" with "groupname" and
     * "create_group"=true so the chat window creates a group.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                ArrayList<String> selnumbers = data.getStringArrayListExtra("selectednumbers");
                String groupName = data.getStringExtra("groupname");
                Log.d("PBXDialer", "Selected numbers " + selnumbers);
                Intent chatIntent = new Intent(this, ChatWindowActivity.class);

                // The intent's flags are replaced here rather than added to.
                chatIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

                if (selnumbers.size() == 1) {
                    chatIntent.putExtra("number", selnumbers.get(0));
                } else {
                    chatIntent.putExtra("selectednumbers",
                            selnumbers.toArray(new String[selnumbers.size()]));
                    chatIntent.putExtra("groupname", groupName);
                    chatIntent.putExtra("create_group", true);
                }
                startActivity(chatIntent);


            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, R.string.selection_cancelled, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Other request codes go to the base class unchanged.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver cannot fire after the activity
        // is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(smsDeleteReceiver);
    }

    /**
     * super is not called, so back never closes the activity directly. "Yes" runs
     * ExitConfirmListener, and "No" just dismisses the dialog.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this).setIcon(R.drawable.icon).setMessage(R.string.exit_confirmation)
                .setTitle(R.string.exit_title).setPositiveButton(R.string.yes_button, new ExitConfirmListener(this))
                .setNegativeButton(R.string.no_button, null).show();
    }

}
