package com.elvalio.itelmobiledialer.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.karumi.dexter.Dexter;
import com.elvalio.pbxdialer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of runtime permissions (storage, microphone, camera, ...): tells whether all of them
 * are held and asks for the missing ones through Dexter, reporting to an AppPermissionListener.
 * A permanent denial leads to a dialog that opens the app's system settings.
 */
public final class PermissionActivityHelper extends PermissionBase {
    public static final PermissionActivityHelper storage = new PermissionActivityHelper(null,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    public static final PermissionActivityHelper microphone = new PermissionActivityHelper(null,
            Manifest.permission.RECORD_AUDIO);
    public static final PermissionActivityHelper location = new PermissionActivityHelper(null,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    /** Recording a call needs the microphone and somewhere to write the file. */
    public static final PermissionActivityHelper recordingPermissions = new PermissionActivityHelper(null,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    /** The call screen reads the phone state and uses the camera for video. */
    public static final PermissionActivityHelper callScreenPermissions = new PermissionActivityHelper(null,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);

    private final Context context;
    private final String[] permissions;

    PermissionActivityHelper(Context context, String... permissions) {
        this.context = context;
        this.permissions = permissions;
    }

    /** The startup permissions (PermissionUtil's list) that this activity does not hold yet. */
    public static PermissionActivityHelper from(Activity activity) {
        return new PermissionActivityHelper(activity, PermissionUtil.getUngrantedStartupPermissions(activity));
    }

    /** The same group, checked against the given context. */
    public PermissionActivityHelper with(Context context) {
        return new PermissionActivityHelper(context, permissions);
    }

    /** True when every permission of the group is granted (an empty group counts as granted). */
    public boolean isGranted() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Asks for the permissions not held yet; the listener hears the outcome. */
    public void request(Activity activity, AppPermissionListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }
        Dexter.withActivity(activity)
                .withPermissions(missing)
                .withListener(new MultiplePermissionsHandler(true, activity, activity.getString(R.string.go_to_settings), listener))
                .check();
    }

    public void requestPermissions(Activity activity, AppPermissionListener listener) {
        request(activity, listener);
    }

    /** Explains that a permission was refused for good and offers the app's settings page. */
    public static void showSettingsDialog(final Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.need_permission)
                .setMessage(message)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** Reading and writing the phone's contacts. */
    public static final class ContactsPermission {
        public static PermissionActivityHelper getInstance(Context context) {
            return new PermissionActivityHelper(context, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        }
    }

    /** Taking pictures. */
    public static final class Camera {
        public static PermissionActivityHelper get(Context context) {
            return new PermissionActivityHelper(context, Manifest.permission.CAMERA);
        }
    }

    /** Reading and writing shared storage. */
    public static final class Storage {
        public static PermissionActivityHelper get(Context context) {
            return storage.with(context);
        }
    }
}
