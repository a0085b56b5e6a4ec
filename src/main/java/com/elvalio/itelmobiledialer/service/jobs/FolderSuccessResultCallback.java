package com.elvalio.itelmobiledialer.service.jobs;

import android.util.Log;

import com.google.android.gms.common.api.g;
import com.google.android.gms.common.api.h;

/**
 * Handles the file created in the root folder after folder creation failed.
 */
final class FolderSuccessResultCallback implements h {
    private final FolderCreateResultCallback parent;

    FolderSuccessResultCallback(FolderCreateResultCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void a(g result) {
        // Tests the parent's contents, not the result passed in. Failure goes unlogged.
        if (parent.contents.b().d()) {
            Log.d(CallRecordUploaderJob.TAG, "onResult: success");
        }
    }
}
