/*
 * Callback taking a picked date-time together with its text form.
 */
package com.elvalio.itelmobiledialer.ims.datetime;

import java.util.Date;

public interface DateTimeStringListener
{
    public void onDateTimeStringPicked(Date dateTime, String dateTimeString);
}
