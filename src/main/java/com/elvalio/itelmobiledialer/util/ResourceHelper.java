/*
 * Keeps one static Resources object so code without a Context can read strings, arrays, colors and
 * display metrics. init must run before any getter, since each getter dereferences the stored
 * field and would throw while it is still null.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class ResourceHelper
{
    private static Resources resources;

    /**
     * Call this before using any other ResourceHelper method.
     *
     * @param context A context used to access Activity resources.
     */
    public static void init(Context context)
    {
        // Only the Resources are kept, so lookups follow the configuration of the context passed
        // here until init is called again.
        resources = context.getResources();
    }

    public static String getString(int resId)
    {
        return resources.getString(resId);
    }

    public static Resources getResources()
    {
        return resources;
    }

    public static DisplayMetrics getDisplayMetrics()
    {
        return resources.getDisplayMetrics();
    }

    public static String[] getStringArray(int resId)
    {
        return resources.getStringArray(resId);
    }

    public static int getColor(int resId)
    {
        return resources.getColor(resId);
    }
}
