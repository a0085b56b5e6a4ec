/*
 * Closes the location dialog, then asks the hosting activity to show a location, but only if that
 * activity implements Controllable. Other activities just see the dialog close.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.elvalio.itelmobiledialer.ims.chatWindow.interfaces.Controllable;

final class ShowLocationClickListener implements View.OnClickListener {
    final Dialog dialog;
    final Activity activity;

    ShowLocationClickListener(Dialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Dismissing first means the dialog is already gone when the activity reacts.
        dialog.dismiss();
        if (activity instanceof Controllable) {
            ((Controllable) activity).handleRequest(Controllable.RequestType.ShowLocation);
        }
    }
}
