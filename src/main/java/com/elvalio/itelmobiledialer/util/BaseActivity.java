/*
 * Base for the app's activities. Between onCreate and onDestroy it keeps a SplashReceiver
 * registered with the local broadcast manager for "splash_intent", and it opens the private
 * "PBXDialer" preferences. setStatusBar lets content draw under a transparent status bar and sizes
 * a spacer view to the bar's height, or hides the spacer when that cannot be done. Activity
 * results go to DialerUtils.logContactLookup.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    SharedPreferences preferences;
    /**
     * Created with the activity, so the same instance registered in onCreate is the one
     * unregistered in onDestroy.
     */
    BroadcastReceiver receiver = new SplashReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("splash_intent"));
        preferences = getSharedPreferences("PBXDialer", MODE_PRIVATE);
    }

    @Override
    protected void onDestroy() {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Expects a spacer view whose parent is a LinearLayout, RelativeLayout or FrameLayout; below
     * API 19 the window is left unchanged and the view is just hidden.
     */
    public void setStatusBar(View view) {
        if (android.os.Build.VERSION.SDK_INT < 19) {
            view.setVisibility(View.GONE);
            return;
        }
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // setStatusBarColor exists only from API 21; color 0 is fully transparent.
        if (Build.VERSION.SDK_INT >= 21)
            getWindow().setStatusBarColor(0);

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        int statusBar = 0;
        // Looks up the platform's status_bar_height dimension by name; a result of 0 means it was
        // not found.
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            statusBar = getResources().getDimensionPixelSize(resourceId);
        }

        // Fallback when the dimension is missing or zero. For example, a 1080-pixel-high display
        // falls in the 1280 bucket and gets 50 pixels. Above 1920 no bucket matches, statusBar
        // stays 0, and the view is hidden below.
        if (statusBar == 0) {
            int displayHeight = metrics.heightPixels;
            Log.d("Sam", "Display height: " + displayHeight);
            // estimate the status bar height from the display height
            if (displayHeight <= 320)
                statusBar = 20;
            else if (displayHeight <= 480)
                statusBar = 25;
            else if (displayHeight <= 800)
                statusBar = 38;
            else if (displayHeight <= 1280)
                statusBar = 50;
            else if (displayHeight <= 1700)
                statusBar = 50;
            else if (displayHeight <= 1920)
                statusBar = 75;


        }

        if (statusBar != 0) {

            // Each branch casts to the LayoutParams class of the parent's own type, so the cast
            // matches what the parent created; the width is set to the full screen width.
            if (view.getParent() instanceof LinearLayout) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
                        .getLayoutParams();
                params.height = statusBar;
                params.width = metrics.widthPixels;
                view.setLayoutParams(params);
            } else if (view.getParent() instanceof RelativeLayout) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view
                        .getLayoutParams();
                params.height = statusBar;
                params.width = metrics.widthPixels;
                view.setLayoutParams(params);
            } else if (view.getParent() instanceof FrameLayout) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view
                        .getLayoutParams();
                params.height = statusBar;
                params.width = metrics.widthPixels;
                view.setLayoutParams(params);
            } else
                view.setVisibility(View.GONE);

        } else
            view.setVisibility(View.GONE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request or result code, is handed on, including a null data
        // intent.
        DialerUtils.logContactLookup(data, this);
    }
}
