/*
 * Keeps a count of resumed activities through the application's lifecycle callbacks and uses it to
 * tell the dialer GUI when the app leaves the foreground and when it returns. When the count drops
 * to zero, onActivityPaused posts a BackgroundNotifier for one second later; that notifier
 * broadcasts the pause request and sets wasInBackground, and a resume while that flag is set
 * broadcasts the resume request. Both broadcasts go through the context of the activity created
 * last. callFrameVisible stays set from the creation to the destruction of the call screen; while
 * it is set, resuming most other activities brings the call screen back. No callbacks arrive until
 * register has been called.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.dialer.CallProgressingContactPickerActivity;
import com.elvalio.itelmobiledialer.dialer.CallRejectWithStickerActivity;
import com.elvalio.itelmobiledialer.dialogues.AlertDialogActivity;
import com.karumi.dexter.DexterActivity;

/**
 * Tracks whether the app is in the foreground and tells the dialer when it goes to
 * or comes back from the background.
 */
public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * The single registered tracker, created by register; getCurrentContext reads through it and
     * returns null until then.
     */
    private static ActivityLifecycleTracker instance;
    String logTag = "Foreground";
    /**
     * Raised in onActivityResumed and lowered in onActivityPaused, so zero means no activity is in
     * front; BackgroundNotifier reads it again after its delay.
     */
    int resumedActivityCount;
    /**
     * Package-private so that BackgroundNotifier can use it for its broadcast.
     */
    Context currentContext;
    boolean wasInBackground;
    public static boolean callFrameVisible;

    /** The activity created last, or null before any; read by screens that need one. */
    public static Context getCurrentContext() {
        return instance != null ? instance.currentContext : null;
    }

    /**
     * A second call finds instance already set and does nothing, so each lifecycle event reaches
     * the tracker only once.
     */
    public static void register(Application application) {
        if (instance == null) {
            instance = new ActivityLifecycleTracker();
            application.registerActivityLifecycleCallbacks(instance);
        }
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentContext = activity;
        Log.d(logTag, "onActivityCreated :" + activity.getClass().getSimpleName());
        // The match is a substring test on the simple class name, so any activity whose simple
        // name contains this text sets the flag.
        if (activity.getClass().getSimpleName().contains("CallFrameGUIActivity")) {
            callFrameVisible = true;
        }
    }

    @Override
    public final void onActivityStarted(Activity activity) {

    }

    @Override
    public final void onActivityResumed(Activity activity) {
        Log.d(logTag, "onActivityResumed");
        ++resumedActivityCount;

        if (wasInBackground) {
            Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
            intent.putExtra("RESUME_REGISTER_UNREGISTER_DIALER", "RESUME_REGISTER_UNREGISTER_DIALER");
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(currentContext).sendBroadcast(intent);
        }

        // the call screen's own pickers (reject sticker, transfer / add-call contact), its permission
        // prompt and the call's alert (a busy callee) stay in front
        if (callFrameVisible && !activity.getClass().getSimpleName().contains("CallFrameGUIActivity")
                && !(activity instanceof CallRejectWithStickerActivity) && !(activity instanceof CallProgressingContactPickerActivity)
                && !(activity instanceof DexterActivity) && !(activity instanceof AlertDialogActivity)) {
            // The call screen is started from the resuming activity, with NEW_TASK added to
            // BROUGHT_TO_FRONT.
            Intent intent = new Intent(activity, CallFrameGUIActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        Log.d(logTag, "onActivityPaused");
        --resumedActivityCount;

        if (resumedActivityCount == 0) {
            // The one-second delay covers a switch between two activities. The old one pauses and
            // drops the count to 0, the new one resumes and raises it to 1, and the notifier then
            // finds a nonzero count and sends nothing.
            new Handler().postDelayed(new BackgroundNotifier(this), 1000);
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {

    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        Log.d(logTag, "onActivityDestroyed :" + activity.getClass().getSimpleName());
        // This uses the same name test as onActivityCreated, so the flag is cleared only when an
        // activity with a matching name is destroyed.
        if (activity.getClass().getSimpleName().contains("CallFrameGUIActivity")) {
            callFrameVisible = false;
        }
    }
}
