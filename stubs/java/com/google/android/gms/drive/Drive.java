// Stand-in for play-services-drive's Drive entry point: the "drive" is a local folder on the device.
package com.google.android.gms.drive;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Drive {
    public static final Api.ClientKey<LocalDrive.ApiClient> CLIENT_KEY = new Api.ClientKey<>();
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Drive.API",
            new Api.AbstractClientBuilder<LocalDrive.ApiClient, Api.ApiOptions.NoOptions>() {
                @Override
                public LocalDrive.ApiClient buildClient(Context context, Looper looper,
                        com.google.android.gms.common.internal.ClientSettings settings, Api.ApiOptions.NoOptions options,
                        GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failed) {
                    return new LocalDrive.ApiClient(context, new Handler(looper), callbacks);
                }
            }, CLIENT_KEY);
    public static final DriveApi DriveApi = new LocalDrive.Api();

    private Drive() {
    }

    public static DriveClient getDriveClient(Context context, GoogleSignInAccount account) {
        return new DriveClient(context);
    }

    public static DriveResourceClient getDriveResourceClient(Context context, GoogleSignInAccount account) {
        return new DriveResourceClient(LocalDrive.dir(context));
    }
}
