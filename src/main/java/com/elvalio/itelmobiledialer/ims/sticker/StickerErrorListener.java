/*
 * Handles a failed sticker request by parsing the error response body as the same JSON sticker
 * array a success would return and adding the usable stickers to the shared list; the error is
 * logged afterwards. It shares the list and callback with the StickerResponseListener made in the
 * same fetchStickers call.
 */
package com.elvalio.itelmobiledialer.ims.sticker;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;

final class StickerErrorListener implements Response.ErrorListener
{
    final StickerFetcher outer;
    final ArrayList stickers;
    final OnStickersLoadedListener callback;

    StickerErrorListener(StickerFetcher stickernet, ArrayList arraylist, OnStickersLoadedListener onstickersloadedlistener)
    {
        outer = stickernet;
        stickers = arraylist;
        callback = onstickersloadedlistener;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyerror)
    {
        try
        {
            // networkResponse is null when no response arrived, e.g. no connection or a timeout;
            // the exception is caught and logged below, and the callback gets the stickers read so
            // far.
            String json = new String(volleyerror.networkResponse.data, "utf-8");

            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++)
            {
                Sticker sticker = new Sticker(jsonArray.getJSONObject(i));
                if (sticker.usable)
                    stickers.add(sticker);

                // The callback runs inside the loop, once for each array element and each time
                // with the growing list; an empty array calls it zero times.
                callback.onStickersLoaded(stickers);
            }
            StickerFetcher.log.error(json);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            StickerFetcher.log.error(e.getLocalizedMessage());
            // The callback runs once more here with whatever was added, so a failure midway can
            // deliver the list several times.
            callback.onStickersLoaded(stickers);
        }

        StickerFetcher.log.error("onErrorResponse");
        StickerFetcher.log.error(volleyerror.getLocalizedMessage());
        volleyerror.getLocalizedMessage();
    }
}
