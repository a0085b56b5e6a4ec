package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;
import android.os.Build;

final class TempGroupCreateDialogClickListener implements DialogInterface.OnClickListener {
    final CreateTempGroupActivity activity;

    TempGroupCreateDialogClickListener(CreateTempGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int id) {
        // Above API 22 a SIM is chosen first; older devices create the group with subscription id
        // 0 without asking.
        if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            CreateTempGroupActivity.showSimChooser(activity);
        } else {
            CreateTempGroupActivity.createTempGroup(activity, 0, activity.sessionInfo.ownNumber,
                    activity.groupNameEdit.getText().toString());
        }
    }
}
