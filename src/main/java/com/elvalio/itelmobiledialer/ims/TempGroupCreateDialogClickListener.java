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
        // Above API 22 a SIM is chosen first; older devices send to the selected numbers with
        // subscription id 0 without asking.
        if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            CreateTempGroupActivity.chooseSimAndSend(activity);
        } else {
            CreateTempGroupActivity.sendSmsToNumbers(activity, 0, activity.contactAdapter.selectedNumbers,
                    activity.messageInput.getText().toString());
        }
    }
}
