/*
 * Lists tasks on three swipeable pages, one TaskListFragment per user type rank for ASSIGNEE,
 * ASSIGNOR and FOLLOWER, with three tab headers kept in step with the pager. Tapping a tab moves
 * the pager, and each page change repaints the tab backgrounds so that only the current tab uses
 * its selected drawable. Opening the screen also cancels the notification with notificationId. The
 * assign button starts TaskCreateActivity as assignor for a new task.
 */
package com.elvalio.itelmobiledialer.taskmanagement;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elvalio.itelmobiledialer.adapter.ContactPagerAdapter;
import com.elvalio.itelmobiledialer.taskmanagement.TaskEntry.Task;
import com.elvalio.itelmobiledialer.taskmanagement.TaskEntry.UserType;
import com.elvalio.pbxdialer.R;

public class TaskListActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * The messages, in future and followed tabs map to pages 0, 1 and 2.
     */
    TextView messagesTab, inFutureTab, followedTab, assignTaskButton;
    /**
     * The middle and right tabs are highlighted through these containers, not through their text
     * views.
     */
    LinearLayout inFutureContainer, followContainer;
    ImageView backButton;

    ViewPager viewPager;
    ContactPagerAdapter pagerAdapter;
    Fragment assigneeFragment, assignorFragment, followerFragment;

    /**
     * Id of the notification that onCreate cancels each time the list is opened.
     */
    private static int notificationId = 10088;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, which is why this runs first in
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_list);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);

        messagesTab = findViewById(R.id.messages);
        inFutureTab = findViewById(R.id.in_future);
        followedTab = findViewById(R.id.followed);
        inFutureContainer = findViewById(R.id.in_future_container);
        followContainer = findViewById(R.id.follow_container);
        assignTaskButton = findViewById(R.id.tv_assign_new_task);
        backButton = findViewById(R.id.button_back);
        backButton.setOnClickListener(this);
        messagesTab.setOnClickListener(this);
        inFutureTab.setOnClickListener(this);
        followedTab.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pagerAdapter = new ContactPagerAdapter(getSupportFragmentManager());
        // Fragments are added in assignee, assignor, follower order; that order fixes page indexes
        // 0, 1 and 2, which onPageSelected and onClick rely on.
        assigneeFragment = TaskListFragment.newInstance(Task.userTypeRanks.get(UserType.ASSIGNEE));
        pagerAdapter.addFragment(assigneeFragment);
        assignorFragment = TaskListFragment.newInstance(Task.userTypeRanks.get(UserType.ASSIGNOR));
        pagerAdapter.addFragment(assignorFragment);
        followerFragment = TaskListFragment.newInstance(Task.userTypeRanks.get(UserType.FOLLOWER));
        pagerAdapter.addFragment(followerFragment);
        viewPager.setAdapter(pagerAdapter);
        // The listener is attached before the first item is set.
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(0);

        // The initial tab backgrounds are set directly to the page 0 state, the same as case 0 of
        // onPageSelected.
        messagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
        inFutureContainer.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
        followContainer.setBackgroundResource(R.drawable.viewpager_tab_background_right);

        assignTaskButton.setOnClickListener(this);
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        // Each case sets all three backgrounds, so the previous selection is cleared without being
        // tracked. For example, moving to page 2 resets the left and middle tabs and selects the
        // right one. Any other position changes nothing.
        switch (position) {

            case 0:
                messagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
                inFutureContainer.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
                followContainer.setBackgroundResource(R.drawable.viewpager_tab_background_right);
                break;
            case 1:
                messagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
                inFutureContainer.setBackgroundResource(R.drawable.viewpager_tab_background_middle_selected);
                followContainer.setBackgroundResource(R.drawable.viewpager_tab_background_right);
                break;

            case 2:
                messagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
                inFutureContainer.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
                followContainer.setBackgroundResource(R.drawable.viewpager_tab_background_right_selected);
                break;
            default:
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.messages:
                // Tab taps only move the pager; the tab backgrounds change through onPageSelected.
                viewPager.setCurrentItem(0);
                break;
            case R.id.in_future:
                viewPager.setCurrentItem(1);
                break;
            case R.id.followed:
                viewPager.setCurrentItem(2);
                break;
            // Starts a new task as assignor, with no taskid and no edit flag.
            case R.id.tv_assign_new_task:
                Intent intent = new Intent(this, TaskCreateActivity.class);
                intent.putExtra("user_type", UserType.ASSIGNOR + "");
                startActivity(intent);
                break;
            case R.id.button_back:
                // Uses AppCompatActivity's default back handling directly.
                super.onBackPressed();
                break;
            default:
        }
    }
}
