/*
 * Hosts the mobile money screens: one container swaps between a report, an input and a confirm
 * fragment, and the back key walks from confirm to input to report and then leaves. onCreate
 * creates the session, request helper and data store held in static fields. The inner AsyncTasks
 * use that session to connect if needed and send login or report requests off the main thread.
 * When a connection fails they dismiss the progress dialog and post a retry runnable to the
 * main-thread handler. Action broadcasts are registered in onResume and removed in onPause, while
 * the dialpad and splash local broadcasts live from onCreate to onDestroy.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import com.elvalio.itelmobiledialer.util.SplashReceiver;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.pbxdialer.R;

import java.util.ArrayList;

public class MoneyTransferActivity extends BaseActivity {
    public static boolean isVisible = false;
    public static MoneySession session;
    public static MoneyRequestHelper requestHelper;
    public static MoneyDataStore dataStore;
    public int state;
    public int subState;
    public int flags;
    public ArrayList<MoneyListItem> items;
    /**
     * Tags of the last two pages shown; each show method moves currentPage into previousPage
     * before switching.
     */
    public String previousPage = "";
    public String currentPage = "";
    Handler handler;
    AlertDialog.Builder infoDialog;
    AlertDialog.Builder retryDialog;
    androidx.fragment.app.FragmentTransaction transaction;
    private ReportFragment reportFragment;
    private InputFragment inputFragment;
    private ConfirmFragment confirmFragment;
    private BroadcastReceiver actionReceiver;
    private DialerLoginTask loginTask;
    private ReportLoadTask reportLoadTask;
    private BroadcastReceiver dialpadReceiver;
    BroadcastReceiver splashReceiver;

    /**
     * Receivers and tasks are created with the instance, so they exist before onCreate registers
     * the receivers.
     */
    public MoneyTransferActivity() {
        actionReceiver = new ActionReceiver(this);
        loginTask = new DialerLoginTask();
        reportLoadTask = new ReportLoadTask();
        dialpadReceiver = new DialpadReceiver(this);
        splashReceiver = new SplashReceiver(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static fields are reassigned on each onCreate, so a new activity replaces the helper
        // and data store of any earlier one.
        session = MoneySession.getInstance(this);
        requestHelper = new MoneyRequestHelper();
        dataStore = new MoneyDataStore();
        handler = new Handler();
        items = new ArrayList<>();
        // The layout must be set before the fragment switch and before setInfoText and
        // setRegistrationStatus, which look up views in it.
        setContentView(R.layout.money_transfer_container);
        reportFragment = new ReportFragment();
        inputFragment = new InputFragment();
        confirmFragment = new ConfirmFragment();
        // The fragments must exist before this call, because it checks reportFragment.isAdded().
        showReportFragment();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(splashReceiver, new IntentFilter("splash_intent"));
        setInfoText(ITelMobileDialerGUI.balanceText);
        setRegistrationStatus(SipProvider.registered);
        // When VoIP is off, the status indicator is hidden after having just been set.
        if (SipProvider.getStunInfo().VOIP == false) {
            findViewById(R.id.registration_status).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("counrty_list_action");
        filter.addAction("login_success_action");
        filter.addAction("amount_action");
        filter.addAction("money_transfer_action");
        // Registered on the activity in onResume and removed in onPause, so action broadcasts are
        // only handled while the screen is in the foreground.
        this.registerReceiver(this.actionReceiver, filter);
        Log.v("LogMobileMoney", "onResume-Activity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the static session shared by the tasks before the local receivers registered in
        // onCreate are removed.
        session.close();

        try {

            // An IllegalArgumentException from a receiver that is not registered is only logged.
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(splashReceiver);
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(dialpadReceiver);
        } catch (IllegalArgumentException e) {

            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered; it is caught and logged.
            this.unregisterReceiver(this.actionReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    public final void showReportFragment() {
        Log.v("LogMobileMoney", "switchToMoneyTransferReportFragment: " + reportFragment.isAdded());
        try {
            // Returning to the report page resets state, subState and flags to 0 through chained
            // assignment.
            subState = 0;
            state = subState;
            flags = state;
            // Switching is skipped if the fragment is already added, so repeated calls leave the
            // page history unchanged; the tag set here is what onBackPressed searches for.
            if (!reportFragment.isAdded()) {
                previousPage = currentPage;
                currentPage = "MoneyTransferReportFragment";
                transaction = getSupportFragmentManager().beginTransaction().replace(R.id.mobile_money_page_container, reportFragment, "MoneyTransferReportFragment");
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike showReportFragment, this leaves state, subState and flags as they are.
     */
    public final void showInputFragment() {
        Log.v("LogMobileMoney", "switchToMoneyTransferInputFragment: " + inputFragment.isAdded());
        try {
            if (!inputFragment.isAdded()) {
                previousPage = currentPage;
                currentPage = "MoneyTransferInputFragment";
                transaction = getSupportFragmentManager().beginTransaction().replace(R.id.mobile_money_page_container, inputFragment, "MoneyTransferInputFragment");
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showConfirmFragment() {
        Log.v("LogMobileMoney", "switchToMoneyTransferConfirmFragment: " + confirmFragment.isAdded());
        try {
            if (!confirmFragment.isAdded()) {
                previousPage = currentPage;
                currentPage = "MoneyTransferConfirmFragment";
                transaction = getSupportFragmentManager().beginTransaction().replace(R.id.mobile_money_page_container, confirmFragment, "MoneyTransferConfirmFragment");
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void fetchData(String[] requestValues) {
        // The request values reach the task through its constructor rather than through execute's
        // arguments.
        new FetchDataTask(this, requestValues).execute(new String[]{""});
    }

    public final void sendDialerLoginRequest() {
        Log.v("MobileMoneyActivity", "sendDialerLoginRequest");
        // Starts a new DataLoadTask on each call, since an AsyncTask instance can be executed only
        // once.
        new DataLoadTask().execute(new Void[0]);
    }

    @Override
    public void onBackPressed() {
        // Checks the visible fragment from the deepest page to the first: confirm goes back to
        // input, input to report, and report finishes through the default behaviour. If none of
        // the three is visible, the key is ignored.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("MoneyTransferConfirmFragment");
        if (fragment != null && fragment.isVisible()) {
            showInputFragment();
        } else {
            fragment = getSupportFragmentManager().findFragmentByTag("MoneyTransferInputFragment");
            if (fragment != null && fragment.isVisible()) {
                showReportFragment();
            } else {
                fragment = getSupportFragmentManager().findFragmentByTag("MoneyTransferReportFragment");
                if (fragment != null && fragment.isVisible()) {
                    super.onBackPressed();
                }
            }
        }
    }

    public final void setInfoText(String text) {
        ((TextView) this.findViewById(R.id.info)).setText(text);
    }

    public final void setRegistrationStatus(boolean registered) {
        this.findViewById(R.id.registration_status).setBackgroundResource(registered ? R.drawable.active : R.drawable.inactive);
    }

    /**
     * The dialog cannot be dismissed with back or an outside tap, so the positive button, handled
     * by RetryDialogListener with the closeOnConfirm flag, is the only way out.
     */
    static void showRetryDialog(MoneyTransferActivity activity, String message, boolean closeOnConfirm) {
        activity.retryDialog = new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.yes, new RetryDialogListener(activity, closeOnConfirm));
        activity.retryDialog.setCancelable(false);
        activity.retryDialog.show();
    }

    /**
     * Unlike the retry dialog, this one stays cancelable.
     */
    static void showInfoDialog(MoneyTransferActivity activity, String message) {
        activity.infoDialog = new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.yes, new InfoDialogListener(activity));
        activity.infoDialog.show();
    }

    final class DataLoadTask
            extends
            AsyncTask {
        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // Dismisses any progress dialog still showing from an earlier task before replacing
            // the shared static one.
            if (MoneySession.progressDialog != null && MoneySession.progressDialog.isShowing()) {
                MoneySession.progressDialog.dismiss();
            }

            MoneySession.progressDialog = ProgressDialog.show(MoneyTransferActivity.this,
                    getString(R.string.getting_data),
                    getString(R.string.please_wait));
            // Back dismisses the dialog but does not cancel the task.
            MoneySession.progressDialog.setCancelable(true);
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // Runs on the worker thread. It connects only if the session is not already connected,
            // then checks again, so a failed connect goes to the retry branch.
            if (!MoneyTransferActivity.session.isConnected()) {
                MoneyTransferActivity.session.connect();
            }
            if (MoneyTransferActivity.session.isConnected()) {
                MoneyRequestSender.sendLoginRequest(MoneyTransferActivity.session.getConnection(), MoneySession.userName, MoneySession.password);
            } else {
                MoneySession.progressDialog.dismiss();
                // The retry runnable is posted to the handler created in onCreate, so the retry UI
                // runs on the main thread.
                MoneyTransferActivity.this.handler.post(new DataRetryRunnable(this));
            }
            return null;
        }
    }

    /**
     * Follows the same connect-then-check flow as DataLoadTask, but sends a report request with
     * only the user name; it shows no progress dialog of its own and dismisses the shared one on
     * failure.
     */
    final class ReportLoadTask
            extends
            AsyncTask {
        @Override
        protected final Object doInBackground(Object[] params) {
            if (!MoneyTransferActivity.session.isConnected()) {
                MoneyTransferActivity.session.connect();
            }
            if (MoneyTransferActivity.session.isConnected()) {
                MoneyRequestSender.sendReportRequest(MoneyTransferActivity.session.getConnection(), MoneySession.userName);
            } else {
                MoneySession.progressDialog.dismiss();
                MoneyTransferActivity.this.handler.post(new ReportRetryRunnable(this));
            }
            return null;
        }
    }

    /**
     * On a connected session this only starts a DataLoadTask, which checks the connection again
     * and sends the login request with the stored user name and password.
     */
    final class DialerLoginTask
            extends
            AsyncTask {
        @Override
        protected final Object doInBackground(Object[] params) {
            if (!MoneyTransferActivity.session.isConnected()) {
                MoneyTransferActivity.session.connect();
            }
            if (MoneyTransferActivity.session.isConnected()) {
                MoneyTransferActivity.this.sendDialerLoginRequest();
            } else {
                MoneySession.progressDialog.dismiss();
                MoneyTransferActivity.this.handler.post(new LoginRetryRunnable(this));
            }
            return null;
        }
    }

}
