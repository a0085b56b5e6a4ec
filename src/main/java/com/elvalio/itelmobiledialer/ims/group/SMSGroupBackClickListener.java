/*
 * Forwards a tap on the SMS group picker's back control to the activity's back handling.
 */
package com.elvalio.itelmobiledialer.ims.group;

import android.view.View;

final class SMSGroupBackClickListener implements View.OnClickListener
{
    final CreateSMSGroupActivity activity;

    SMSGroupBackClickListener(CreateSMSGroupActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick( View v )
    {
        activity.onBackPressed();
    }
}
