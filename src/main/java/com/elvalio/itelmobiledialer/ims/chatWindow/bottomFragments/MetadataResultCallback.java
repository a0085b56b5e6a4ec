/*
 * Handles the result of a Google Drive metadata request. A failed status shows a toast and stops.
 * Otherwise it logs the web content link, the restricted flag and the shared flag, then shows a
 * warning toast if the file is restricted.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments;

import android.util.Log;

import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.pbxdialer.R;

final class MetadataResultCallback implements com.google.android.gms.common.api.ResultCallback
{
    final DriveFragment fragment;

    MetadataResultCallback(DriveFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override public final void onResult(com.google.android.gms.common.api.Result result)
    {
        // The cast assumes the result came from a metadata request; any other Result type throws
        // ClassCastException here.
        com.google.android.gms.drive.DriveResource.MetadataResult metadataResult = (com.google.android.gms.drive.DriveResource.MetadataResult) result;
        if (!metadataResult.getStatus().isSuccess())
        {
            ToastUtil.showToast(ResourceHelper.getString(R.string.problem_trying_to_fetch_metadata));
            return;
        }

        Object pendingResult = new StringBuilder("Metadata: ").append(metadataResult.getMetadata().getWebContentLink()).append(" ").append(metadataResult.getMetadata().isRestricted());
        // Despite its name, this holds the shared flag, which goes last on the log line after the
        // restricted flag.
        Boolean isRestricted = metadataResult.getMetadata().isShared();
        // A null flag is logged as false.
        Log.d("processGoogleDriveData", ((StringBuilder) (pendingResult)).append(isRestricted == null ? false : isRestricted.booleanValue()).toString());

        // A restricted file only triggers the toast; the callback changes no state and returns the
        // same way in both cases.
        if (metadataResult.getMetadata().isRestricted())
        {
            ToastUtil.showToast(ResourceHelper.getString(R.string.restricted_file_disable_restrction));
        }
    }
}
