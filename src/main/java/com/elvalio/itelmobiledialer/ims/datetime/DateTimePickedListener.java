/*
 * Receives the chosen date-time, null if parsing failed, and the checkbox state.
 */
package com.elvalio.itelmobiledialer.ims.datetime;

import java.util.Date;

public interface DateTimePickedListener
{
    public void onDateTimePicked(Date dateTime, boolean sendLater);
}
