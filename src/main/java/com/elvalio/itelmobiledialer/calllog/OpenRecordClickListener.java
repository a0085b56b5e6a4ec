/*
 * Opens the call recording at the activity's filePath through CallHistoryDetailsActivity.openFile,
 * or shows a short toast when the file does not exist.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;
import android.widget.Toast;

import com.elvalio.pbxdialer.R;

import java.io.File;

// Recording play the record
final class OpenRecordClickListener implements View.OnClickListener {
    final CallHistoryDetailsActivity activity;

    OpenRecordClickListener(CallHistoryDetailsActivity callHistoryDetailsActivity) {
        this.activity = callHistoryDetailsActivity;
    }

    @Override
    public final void onClick(View view) {
        // A null path does nothing at all. A path to a missing file shows the toast instead of
        // calling openFile.
        if(this.activity.filePath!= null) {
            File file = new File(this.activity.filePath);
            if (file.exists()) {
                CallHistoryDetailsActivity.openFile(this.activity, file);
                return;
            }
            Toast.makeText(this.activity.getApplicationContext(), R.string.file_does_not_exist, Toast.LENGTH_SHORT).show();
        }
    }
}
