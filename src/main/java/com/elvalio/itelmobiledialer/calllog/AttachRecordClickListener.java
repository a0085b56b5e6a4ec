/*
 * Turns the recording at the activity's filePath into a provider content Uri and hands it to
 * CallHistoryDetailsActivity.shareRecording. ShareRecordClickListener takes exactly the same
 * steps.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.net.Uri;
import android.view.View;

import com.elvalio.itelmobiledialer.util.AppContextHolder;
import com.elvalio.itelmobiledialer.util.GenericFileProvider;

import java.io.File;

// Recording  Attach the record
final class AttachRecordClickListener implements View.OnClickListener {
    final CallHistoryDetailsActivity activity;

    AttachRecordClickListener(CallHistoryDetailsActivity callHistoryDetailsActivity) {
        this.activity = callHistoryDetailsActivity;
    }

    @Override
    public final void onClick(View view) {
        File file = new File(this.activity.filePath);
        String packageName = AppContextHolder.getInstance().getContext().getPackageName();
        // The authority is the app's package name plus a fixed suffix, and it has to equal the
        // authority the provider is registered under.
        Uri uri = GenericFileProvider.getUriForFile(AppContextHolder.getInstance().getContext(), packageName + ".my.package.name.provider", file);
        CallHistoryDetailsActivity.shareRecording(this.activity, uri);
    }
}
