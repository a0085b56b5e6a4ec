/*
 * Static holder for a last key and a highlight flag; reset returns them to null and false.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.cache;

public final class HighlightState
{
    public static String lastKey;
    public static boolean highlightEnabled;

    public static void reset()
    {
        lastKey = null;
        highlightEnabled = false;
    }
}
