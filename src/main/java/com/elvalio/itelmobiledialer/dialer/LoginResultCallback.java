/*
 * Handles the result of a Facebook login for the sharing activity. Success stores the access token
 * in a static field and replays the action held in pendingAction: 1 posts, 2 calls onClickLogin,
 * and any other value does neither. Cancel and error show a message instead. Every outcome
 * finishes the activity.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.elvalio.pbxdialer.R;

final class LoginResultCallback implements FacebookCallback<LoginResult> {
  final FacebookSharingActivity activity;

  LoginResultCallback(FacebookSharingActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onSuccess(LoginResult result) {
    FacebookSharingActivity.accessToken = result.getAccessToken();
    if (FacebookSharingActivity.pendingAction == 1) {
      activity.postContent();
    } else if (FacebookSharingActivity.pendingAction == 2) {
      activity.onClickLogin();
    }
    
    activity.finish();
  }

  @Override
  public final void onCancel() {
    activity.showResult(activity.getString(R.string.cancelled));
    activity.finish();
  }

  @Override
  public final void onError(FacebookException error) {
    activity.showResult(activity.getString(R.string.login_error) + " " + error.getMessage());
    activity.finish();
  }
}
