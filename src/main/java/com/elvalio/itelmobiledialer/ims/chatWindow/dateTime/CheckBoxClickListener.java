/*
 * Passes a click on another view, such as the prompt label beside a checkbox, on to the checkbox,
 * so that tapping the label toggles it.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.dateTime;

import android.view.View;
import android.widget.CheckBox;

final class CheckBoxClickListener implements View.OnClickListener {
    final CheckBox checkBox;

    CheckBoxClickListener(CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(View view) {
        checkBox.performClick();
    }
}
