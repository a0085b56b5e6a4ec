package com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments;

import android.util.Log;

import com.google.android.gms.internal.drive.cm;
import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.pbxdialer.R;

/**
 * Handles a metadata result. If the status check fails, it shows an error toast and stops.
 * Otherwise it may show a second toast.
 */
final class MetadataResultCallback implements com.google.android.gms.common.api.h
{
    final BottomFragment2 fragment;

    MetadataResultCallback(BottomFragment2 fragment)
    {
        this.fragment = fragment;
    }

    @Override public final void a(com.google.android.gms.common.api.g result)
    {
        com.google.android.gms.drive.h.a metadataResult = (com.google.android.gms.drive.h.a) result;
        Object pendingResult = new StringBuilder("Metadata: ").append(metadataResult.a().a(cm.I)).append(" ").append(metadataResult.a().g());
        Boolean isRestricted = metadataResult.a().a(cm.s);
        // A null flag is logged as false. The log line is written before the status check, so
        // failed results are logged too.
        Log.d("processGoogleDriveData", ((StringBuilder) (pendingResult)).append(isRestricted == null ? false : isRestricted.booleanValue()).toString());

        if (!metadataResult.b().d())
        {
            ToastUtil.showToast(ResourceHelper.getString(R.string.problem_trying_to_fetch_metadata));
            return;
        }

        if (metadataResult.a().g())
        {
            ToastUtil.showToast(ResourceHelper.getString(R.string.restricted_file_disable_restrction));
        }
    }
}
