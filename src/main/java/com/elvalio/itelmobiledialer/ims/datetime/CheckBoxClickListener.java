/*
 * Forwards a click on another view to the wrapped checkbox, so tapping its prompt text toggles it
 * as if it were tapped directly.
 */
package com.elvalio.itelmobiledialer.ims.datetime;

import android.view.View;
import android.widget.CheckBox;

final class CheckBoxClickListener implements View.OnClickListener
{
    final CheckBox checkBox;

    CheckBoxClickListener(CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v)
    {
        checkBox.performClick();
    }
}
