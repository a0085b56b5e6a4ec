/*
 * The clicked index selects an entry of the activity's subscriptions list, and that SIM's
 * subscription id goes to sendSmsFromSubscription, so list order must match the dialog's item
 * order.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.content.DialogInterface;

final class SimSelectionClickListener implements DialogInterface.OnClickListener
{
    final AutoSignupActivity activity;
    
    SimSelectionClickListener(AutoSignupActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        AutoSignupActivity.sendSmsFromSubscription(activity, activity.subscriptions.get(which).getSubscriptionId());
    }
}
