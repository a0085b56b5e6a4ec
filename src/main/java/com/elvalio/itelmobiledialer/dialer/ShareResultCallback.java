/*
 * Reports the outcome of a Facebook share through showResult, without finishing the activity as
 * the login callback does.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.elvalio.pbxdialer.R;

final class ShareResultCallback implements FacebookCallback<Sharer.Result> {
  final FacebookSharingActivity activity;

  ShareResultCallback(FacebookSharingActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onSuccess(Sharer.Result result) {
    // A success without a post id is reported as cancelled, with the same message onCancel shows.
    if (result.getPostId() != null) {
      activity.showResult(activity.getString(R.string.post_successful));
    } else {
      activity.showResult(activity.getString(R.string.post_cancelled));
    }
  }

  @Override
  public final void onCancel() {
    activity.showResult(activity.getString(R.string.post_cancelled));
  }

  @Override
  public final void onError(FacebookException error) {
    activity.showResult(activity.getString(R.string.post_error) + " " + error.getMessage());
  }
}
