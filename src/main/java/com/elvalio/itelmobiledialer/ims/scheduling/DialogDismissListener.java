/*
 * Closes the alert it is attached to; DoneClickListener uses it as the OK handler of its past-time
 * warning.
 */
package com.elvalio.itelmobiledialer.ims.scheduling;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener
{
    final BurnTimePickerDialog outer;

    DialogDismissListener(BurnTimePickerDialog burntimedialog)
    {
        outer = burntimedialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
