/*
 * Receives the chosen future instant from DoneClickListener as epoch milliseconds.
 */
package com.elvalio.itelmobiledialer.ims.scheduling;

public interface TimeSelectionListener
{
    void onTimeSelected(long millis);
}
