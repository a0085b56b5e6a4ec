package com.elvalio.itelmobiledialer.service.jobs;

import android.util.Log;

import com.google.android.gms.common.api.g;
import com.google.android.gms.common.api.h;

final class FileCreateResultCallback implements h {
    private final FolderCreateResultCallback parent;

    FileCreateResultCallback(FolderCreateResultCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void a(g result) {
        // Tests the contents kept by the parent, not the result passed in. Failure goes unlogged.
        if (parent.contents.b().d()) {
            Log.d(CallRecordUploaderJob.TAG, "onResult: success");
        }
    }
}
