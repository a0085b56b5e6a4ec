/*
 * Shares the recording at the activity's filePath by converting it to a provider content Uri and
 * passing that Uri to CallHistoryDetailsActivity.shareRecording.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.net.Uri;
import android.view.View;

import com.elvalio.itelmobiledialer.util.AppContextHolder;
import com.elvalio.itelmobiledialer.util.GenericFileProvider;

import java.io.File;

// Recording  Share the record
final class ShareRecordClickListener implements View.OnClickListener {
    final CallHistoryDetailsActivity activity;

    ShareRecordClickListener(CallHistoryDetailsActivity callHistoryDetailsActivity) {
        this.activity = callHistoryDetailsActivity;
    }

    @Override
    public final void onClick(View view) {
        File file = new File(this.activity.filePath);
        String packageName = AppContextHolder.getInstance().getContext().getPackageName();
        // The authority has to equal the one the provider is registered under, which is the
        // package name plus the fixed suffix.
        Uri uri = GenericFileProvider.getUriForFile(AppContextHolder.getInstance().getContext(), packageName + ".my.package.name.provider", file);
        CallHistoryDetailsActivity.shareRecording(this.activity, uri);
    }
}
