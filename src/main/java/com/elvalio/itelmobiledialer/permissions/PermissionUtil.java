/*
 * Static helpers that check grant results and list the permissions this app does not yet hold,
 * grouped for startup, location and video use. Each getUngranted method checks its permissions one
 * by one with ActivityCompat.checkSelfPermission and keeps those whose result is not 0, which is
 * PackageManager.PERMISSION_GRANTED. It then logs the count and returns them as an array in the
 * order they were checked. An empty array means everything is already held; the continue click
 * listeners use this to decide whether to finish or to request more.
 */
package com.elvalio.itelmobiledialer.permissions;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Declared abstract so it is not instantiated directly; every member is static.
 */
public abstract class PermissionUtil {
    /**
     * Returns true only when grantResults is non-empty and every entry is 0. An empty array, which
     * Android delivers when a request is cancelled, counts as not granted. Example: {0, 0} gives
     * true, {0, -1} gives false.
     */
    public static boolean allGranted(int[] grantResults) {
        if (grantResults.length <= 0) {
            return false;
        }
        boolean needed = true;
        // The loop does not stop at the first denial; it only clears the flag, so the result is
        // the same either way.
        for (int grantResult : grantResults) {
            if (grantResult != 0) {
                needed = false;
            }
        }
        return needed;
    }

    /**
     * Each check reads the current grant state, so a second call after the user answers a request
     * can return a shorter array.
     */
    public static String[] getUngrantedStartupPermissions(Context context) {
        List<String> ungrantedPermissions = new ArrayList();
        // READ_EXTERNAL_STORAGE is checked only on API level 16 and above; on older levels it is
        // never added.
        if (Build.VERSION.SDK_INT >= 16 && ActivityCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE") != 0) {
            ungrantedPermissions.add("android.permission.READ_EXTERNAL_STORAGE");
        }
        if (ActivityCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            ungrantedPermissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        if (ActivityCompat.checkSelfPermission(context, "android.permission.GET_ACCOUNTS") != 0) {
            ungrantedPermissions.add("android.permission.GET_ACCOUNTS");
        }
        if (ActivityCompat.checkSelfPermission(context, "android.permission.RECEIVE_BOOT_COMPLETED") != 0) {
            ungrantedPermissions.add("android.permission.RECEIVE_BOOT_COMPLETED");
        }
        if (ActivityCompat.checkSelfPermission(context, "android.permission.RECEIVE_SMS") != 0) {
            ungrantedPermissions.add("android.permission.RECEIVE_SMS");
        }
        if (ActivityCompat.checkSelfPermission(context, "android.permission.READ_SMS") != 0) {
            ungrantedPermissions.add("android.permission.READ_SMS");
        }
        if (ActivityCompat.checkSelfPermission(context, "android.permission.SEND_SMS") != 0) {
            ungrantedPermissions.add("android.permission.SEND_SMS");
        }
        if (ActivityCompat.checkSelfPermission(context, "android.permission.ACCESS_WIFI_STATE") != 0) {
            ungrantedPermissions.add("android.permission.ACCESS_WIFI_STATE");
        }
        if (ActivityCompat.checkSelfPermission(context, "android.permission.ACCESS_NETWORK_STATE") != 0) {
            ungrantedPermissions.add("android.permission.ACCESS_NETWORK_STATE");
        }
        if (ActivityCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") != 0) {
            ungrantedPermissions.add("android.permission.READ_PHONE_STATE");
        }
        if (ActivityCompat.checkSelfPermission(context, "android.permission.CALL_PHONE") != 0) {
            ungrantedPermissions.add("android.permission.CALL_PHONE");
        }
        if (ActivityCompat.checkSelfPermission(context, "android.permission.PROCESS_OUTGOING_CALLS") != 0) {
            ungrantedPermissions.add("android.permission.PROCESS_OUTGOING_CALLS");
        }
        if (ActivityCompat.checkSelfPermission(context, "android.permission.READ_CONTACTS") != 0) {
            ungrantedPermissions.add("android.permission.READ_CONTACTS");
        }
        if (ActivityCompat.checkSelfPermission(context, "android.permission.WRITE_CONTACTS") != 0) {
            ungrantedPermissions.add("android.permission.WRITE_CONTACTS");
        }
        if (ActivityCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO") != 0) {
            ungrantedPermissions.add("android.permission.RECORD_AUDIO");
        }
        Log.i("PermissionUtil", "Ungranted Startup permissions size: " + ungrantedPermissions.size());
        // Sizing the target array to the list makes toArray fill and return that same array.
        return (String[]) ungrantedPermissions.toArray(new String[ungrantedPermissions.size()]);
    }

    /**
     * Coarse and fine location are checked independently, so the result has zero, one or two
     * entries, coarse first.
     */
    public static String[] getUngrantedLocationPermissions(Context context) {
        List<String> ungrantedPermissions = new ArrayList();
        if (ActivityCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
            ungrantedPermissions.add("android.permission.ACCESS_COARSE_LOCATION");
        }
        if (ActivityCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != 0) {
            ungrantedPermissions.add("android.permission.ACCESS_FINE_LOCATION");
        }
        Log.i("PermissionUtil", "Ungranted Startup permissions size: " + ungrantedPermissions.size());
        return (String[]) ungrantedPermissions.toArray(new String[ungrantedPermissions.size()]);
    }

    /**
     * Audio recording and camera are the pair that VideoContinueClickListener checks and requests.
     */
    public static String[] getUngrantedVideoPermissions(Context context) {
        List<String> ungrantedPermissions = new ArrayList();
        if (ActivityCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO") != 0) {
            ungrantedPermissions.add("android.permission.RECORD_AUDIO");
        }
        if (ActivityCompat.checkSelfPermission(context, "android.permission.CAMERA") != 0) {
            ungrantedPermissions.add("android.permission.CAMERA");
        }
        Log.i("PermissionUtil", "Ungranted Startup permissions size: " + ungrantedPermissions.size());
        return (String[]) ungrantedPermissions.toArray(new String[ungrantedPermissions.size()]);
    }
}
