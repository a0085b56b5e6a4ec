package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;

final class TempGroupSimDialogClickListener implements DialogInterface.OnClickListener {
    final CreateTempGroupActivity activity;

    TempGroupSimDialogClickListener(CreateTempGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int position) {
        // The clicked position indexes simInfos, so the chooser list must keep the same order as
        // simInfos.
        CreateTempGroupActivity.createTempGroup(activity, activity.simInfos.get(position).getSubscriptionId(), activity.sessionInfo.ownNumber,
                activity.groupNameEdit.getText().toString());
    }
}
