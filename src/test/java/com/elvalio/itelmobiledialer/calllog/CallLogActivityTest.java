package com.elvalio.itelmobiledialer.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.pbxdialer.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The Calls tab lists the logged calls on its All and Missed pages and acts on them. */
@RunWith(RobolectricTestRunner.class)
public class CallLogActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Idles the main looper until the loaders' background queries have delivered. */
    static void settle(RecyclerView list, int rows) throws InterruptedException {
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() != rows; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    static RecyclerView page(CallLogActivity activity, int index) {
        return activity.fragments.get(index).getView().findViewById(R.id.recent_list);
    }

    @Test
    public void listsBothPagesOpensDetailsStartsCallsAndDeletes() throws Exception {
        DataHelper db = DataHelper.newInstance(app);
        long now = System.currentTimeMillis();
        db.addCallLog("1001", 0, now - 3000, 65000, false, "");
        db.addCallLog("1002", 2, now - 2000, 0, false, "");
        db.addCallLog("1003", 1, now - 1000, 5000, false, "");
        CallLogActivity activity = Robolectric.buildActivity(CallLogActivity.class).setup().get();
        RecyclerView all = page(activity, 0), missed = page(activity, 1);
        settle(all, 3);
        settle(missed, 1);
        assertEquals("1003", ((CallLogFragment.CallLogAdapter.CallLogViewHolder) all.findViewHolderForAdapterPosition(0)).nameView.getText().toString());
        View missedRow = missed.getChildAt(0);
        assertEquals("1002", ((android.widget.TextView) missedRow.findViewById(R.id.tvName)).getText().toString());

        missedRow.findViewById(R.id.logItemParent).performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(CallHistoryDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1002", details.getStringExtra("number"));

        List<String> calls = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { calls.add(i.getStringExtra("startcall")); }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        all.getChildAt(0).findViewById(R.id.ivAudioCall).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1003", calls.get(0));

        all.getChildAt(0).findViewById(R.id.logItemParent).performLongClick();
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.calllog_options_delete).performClick();
        settle(all, 2);

        activity.findViewById(R.id.missed_call_tab_container).performClick();
        assertEquals(1, activity.viewPager.getCurrentItem());
        activity.findViewById(R.id.btn_delete_all).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        settle(missed, 1);
        activity.findViewById(R.id.btn_delete_all).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(missed, 0);
        settle(all, 1);
    }

    @Test
    public void anHourLongCallShowsItsHoursMinutesAndSeconds() throws Exception {
        DataHelper.newInstance(app).addCallLog("1001", 0, System.currentTimeMillis(), 3725000, false, "");
        RecyclerView all = page(Robolectric.buildActivity(CallLogActivity.class).setup().get(), 0);
        settle(all, 1);
        assertEquals("1h:02m:05s", ((CallLogFragment.CallLogAdapter.CallLogViewHolder) all.findViewHolderForAdapterPosition(0)).callDurationView.getText().toString());
    }
}
