package com.elvalio.itelmobiledialer.service.jobs;

import android.os.Bundle;

import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.pbxdialer.R;

final class ConnectionCallbacks implements com.google.android.gms.common.api.d.b {
    private final CallRecordUploaderJob job;

    ConnectionCallbacks(CallRecordUploaderJob job) {
        this.job = job;
    }

    @Override
    public final void b(Bundle bundle) {
        com.google.android.gms.drive.a.f.a(this.job.googleApiClient).a(this.job.contentsCallback);
    }

    @Override
    public final void c_(int cause) {
        ToastUtil.showMessage(this.job.getString(R.string.uploadFailedCauseSuspended));
    }
}
