// Stand-in for the device's Google sign-in (Play services' account picker): no Google account or
// Play services exist here. It answers a sign-in request with a local account.
package com.elvalio.stubs.server;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.drive.Drive;

/**
 * Answers the app's sign-in intent as Play services would: a local account that has granted the
 * Drive scopes (the only ones the app asks for) is stored as the device's signed-in account, and
 * the result intent carries it where GoogleSignIn.getSignedInAccountFromIntent reads it.
 */
public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    /** Whether the app started this intent to sign in. */
    public static boolean isSignIn(Intent intent) {
        return intent.getComponent() != null && intent.getComponent().getClassName().endsWith(".SignInHubActivity");
    }

    /** Signs the local account in; returns the result data for the requesting activity. */
    public static Intent answer(Context context) {
        GoogleSignInAccount account;
        try {
            // the form in which Storage keeps a signed-in account
            account = GoogleSignInAccount.zaa("{\"id\":\"1\",\"email\":\"user@localhost\",\"obfuscatedIdentifier\":\"local\","
                    + "\"expirationTime\":" + (System.currentTimeMillis() / 1000 + 86400 * 365) + ",\"grantedScopes\":[\""
                    + Drive.SCOPE_FILE.getScopeUri() + "\",\"" + Drive.SCOPE_APPFOLDER.getScopeUri() + "\"]}");
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        Storage.getInstance(context).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN);
        return new Intent().putExtra("googleSignInAccount", account);
    }
}
