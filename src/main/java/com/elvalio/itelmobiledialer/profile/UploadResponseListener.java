/*
 * Handles the reply to the profile upload and reports the outcome through the labels callback. The
 * other arguments are copied from the shared ProfileInfo.
 */
package com.elvalio.itelmobiledialer.profile;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.elvalio.itelmobiledialer.util.FileLogger;

final class UploadResponseListener implements Response.Listener {
    final FileUploader uploader;

    UploadResponseListener(FileUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public final void onResponse(Object response) {
        NetworkResponse resultResponse = (NetworkResponse) response;
        String strResponse = new String(resultResponse.data);
        FileLogger.warn("FileUploadViaVolley", "File upload NetworkResponse: " + strResponse);
        String[] responseParts = FileUploader.parseServerResponse(strResponse.trim());
        // Success needs exactly two parsed values, the first "0" after trimming and the second
        // non-empty; for "status=0,file=a.jpg" the callback gets "a.jpg" and true. Anything else,
        // including a null parse, sends an empty string and false.
        if (responseParts != null && responseParts.length == 2 && responseParts[0].trim().equalsIgnoreCase("0") && responseParts[1].length() > 0) {
            uploader.params.labels.onUploadFinished(uploader.params.phone, uploader.params.email, responseParts[1], uploader.params.designation, uploader.params.department, uploader.params.section, true, Integer.valueOf(uploader.params.code),
                    uploader.params.profileId, uploader.params.settings);
            return;
        }

        uploader.params.labels.onUploadFinished(uploader.params.phone, uploader.params.email, "", uploader.params.designation, uploader.params.department, uploader.params.section, false, Integer.valueOf(uploader.params.code),
                uploader.params.profileId, uploader.params.settings);

    }
}
