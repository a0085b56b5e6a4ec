/*
 * Callback taking a Date plus a boolean update flag.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.interfaces;

import java.util.Date;

public interface DateTimeListener {
    void onDateChanged(Date date, boolean update);
}
