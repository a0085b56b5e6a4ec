/*
 * Dismisses the picker dialog when Cancel is tapped, without calling the selection listener; the
 * null and isShowing checks make a tap after dismissal do nothing.
 */
package com.elvalio.itelmobiledialer.ims.scheduling;

import android.view.View;

final class CancelClickListener implements View.OnClickListener
{
    final BurnTimePickerDialog outer;

    CancelClickListener(BurnTimePickerDialog burntimedhailog)
    {
        outer = burntimedhailog;
    }

    @Override
    public final void onClick(View v)
    {
        if (outer.dialog != null && outer.dialog.isShowing())
        {
            outer.dialog.dismiss();
        }
    }
}
