/*
 * Turns the recording at the activity's filePath into a provider content Uri and opens
 * InviteSubscriberContactPickerActivity with it, instead of sharing the recording directly.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.elvalio.itelmobiledialer.dialer.InviteSubscriberContactPickerActivity;
import com.elvalio.itelmobiledialer.util.AppContextHolder;
import com.elvalio.itelmobiledialer.util.GenericFileProvider;

import java.io.File;

// Recording Export the record
final class ExportRecordClickListener implements View.OnClickListener {
    final CallHistoryDetailsActivity activity;

    ExportRecordClickListener(CallHistoryDetailsActivity callHistoryDetailsActivity) {
        this.activity = callHistoryDetailsActivity;
    }

    @Override
    public final void onClick(View view) {
        File file = new File(this.activity.filePath);
        String packageName = AppContextHolder.getInstance().getContext().getPackageName();
        // Uses the same authority scheme as the attach and share listeners, which is the package
        // name plus the fixed provider suffix.
        Uri uri = GenericFileProvider.getUriForFile(AppContextHolder.getInstance().getContext(), packageName + ".my.package.name.provider", file);
        Intent intent = new Intent(this.activity, InviteSubscriberContactPickerActivity.class);
        // Both extras go under fixed string keys, with the Uri carried as the intent_values extra
        // alongside type 2.
        intent.putExtra("intent_type", 2);
        intent.putExtra("intent_values", uri);
        this.activity.startActivity(intent);
    }
}
