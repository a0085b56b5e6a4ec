/*
 * Keeps a list of dialer service listeners and sends each event, with its group id, to every
 * listener on that listener's UI thread. Adding, removing and copying the list are synchronized.
 * Dispatch iterates over a copy, so listeners can be added or removed while delivery is in
 * progress.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.bridge;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public final class DialerServiceDispatcher
{
    private static ArrayList<DialerServiceListener> listeners = new ArrayList<>();

    public static synchronized void addListener(DialerServiceListener listener)
    {
        listeners.add(listener);
    }

    public static void dispatch(DialerServiceEvent event, String groupId)
    {
        for (DialerServiceListener listener : snapshot())
        {
            if (listener != null)
            {
                // Listeners that are not activities are skipped, because delivery goes through
                // runOnUiThread.
                if (listener instanceof AppCompatActivity)
                {
                    ((AppCompatActivity) listener).runOnUiThread(new DialerServiceEventTask(listener, event, groupId));
                }
            }
        }
    }

    public static synchronized void removeListener(DialerServiceListener listener)
    {
        listeners.remove(listener);
    }

    private static synchronized ArrayList<DialerServiceListener> snapshot()
    {
        return new ArrayList<>(listeners);
    }
}
