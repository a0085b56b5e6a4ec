package com.elvalio.itelmobiledialer.ims.chatWindow.cache;

import com.elvalio.pbxdialer.R;

/**
 * Resource ids are read lazily. Zero means not yet set, because a valid resource id is never zero.
 */
public final class CornerDrawableIds
{
    private static int corneredBlueId;
    private static int cornerlessBlueId;

    public static int getCorneredBlueId()
    {
        if (corneredBlueId == 0)
        {
            corneredBlueId = R.drawable.cb_cornered_blue;
        }

        return corneredBlueId;
    }

    public static int getCornerlessBlueId()
    {
        if (cornerlessBlueId == 0)
        {
            cornerlessBlueId = R.drawable.cb_cornerless_blue;
        }

        return cornerlessBlueId;
    }
}
