package com.elvalio.itelmobiledialer.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.elvalio.itelmobiledialer.util.AppContextHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks for one kind of permission from places that have no activity at hand (chat bubbles,
 * background tasks): runs the caller's action at once when the permission is already held,
 * otherwise opens this window-less activity, which shows the system prompt and hands the answer
 * to the waiting listener.
 */
public class PermissionDialogActivity extends Activity {
    private static final String EXTRA_TYPE = "permission_type";
    private static final int REQUEST_CODE = 4101;
    private static final String EXTRA_REQUEST_ID = "permission_request_id";

    /** The kinds of permission callers ask for. */
    public enum PermissionType {
        Storage(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
        Contacts(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);

        final String[] permissions;

        PermissionType(String... permissions) {
            this.permissions = permissions;
        }
    }

    /** The listeners of all requests still waiting for an answer, by request id. */
    private static final Map<Integer, AppPermissionListener> pendingListeners = new HashMap<>();
    private static int nextRequestId;

    public static void requestPermission(PermissionType type, AppPermissionListener listener) {
        Context context = AppContextHolder.getInstance().getContext();
        if (new PermissionActivityHelper(context, type.permissions).isGranted()) {
            listener.onPermissionGranted();
        } else {
            start(type, listener);
        }
    }

    /** Runs the action once the permission is held; a refusal drops it. */
    public static void requestPermission(PermissionType type, final Runnable onGranted) {
        requestPermission(type, new AppPermissionListener() {
            @Override
            public void onPermissionGranted() {
                onGranted.run();
            }

            @Override
            public void onPermissionRejected() {
            }
        });
    }

    public static void start(PermissionType type) {
        start(type, null);
    }

    public static void start(PermissionType type, AppPermissionListener listener) {
        int requestId;
        synchronized (pendingListeners) {
            requestId = nextRequestId++;
            pendingListeners.put(requestId, listener);
        }
        Context context = AppContextHolder.getInstance().getContext();
        Intent intent = new Intent(context, PermissionDialogActivity.class);
        intent.putExtra(EXTRA_TYPE, type.name());
        intent.putExtra(EXTRA_REQUEST_ID, requestId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            PermissionType type = PermissionType.valueOf(getIntent().getStringExtra(EXTRA_TYPE));
            ActivityCompat.requestPermissions(this, type.permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppPermissionListener listener;
        synchronized (pendingListeners) {
            listener = pendingListeners.remove(getIntent().getIntExtra(EXTRA_REQUEST_ID, -1));
        }
        if (listener != null) {
            if (PermissionUtil.allGranted(grantResults)) {
                listener.onPermissionGranted();
            } else {
                listener.onPermissionRejected();
            }
        }
        finish();
    }
}
