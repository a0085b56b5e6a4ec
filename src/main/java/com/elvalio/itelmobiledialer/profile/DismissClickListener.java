/*
 * Click handler that closes one dialog: the dialog given to the constructor is held and dismissed
 * each time the bound view is clicked.
 */
package com.elvalio.itelmobiledialer.profile;

import android.app.Dialog;
import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final AdvanceSearchActivityProfile profile;
    final Dialog dialog;

    DismissClickListener(AdvanceSearchActivityProfile profile, Dialog dialog) {
        this.profile = profile;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
    }
}
