/*
 * Parses a successful sticker response as a JSON array, keeps the usable stickers in the list
 * shared with StickerErrorListener, and then calls the callback exactly once.
 */
package com.elvalio.itelmobiledialer.ims.sticker;

import com.android.volley.Response;

import java.util.ArrayList;

import org.json.JSONArray;

final class StickerResponseListener implements Response.Listener<String>
{
    final StickerFetcher outer;
    final ArrayList stickers;
    final OnStickersLoadedListener callback;

    StickerResponseListener(StickerFetcher stickernet, ArrayList arraylist, OnStickersLoadedListener onstickersloadedlistener)
    {
        outer = stickernet;
        stickers = arraylist;
        callback = onstickersloadedlistener;
    }

    @Override
    public final void onResponse(String response)
    {
        // A parse failure midway keeps the stickers added before it, and the callback still gets
        // them; a body that is not an array yields an empty list.
        try
        {
            JSONArray jsonArray = new JSONArray(response);

            for (int i = 0; i < jsonArray.length(); i++)
            {
                Sticker sticker = new Sticker(jsonArray.getJSONObject(i));

                if (sticker.usable)
                    stickers.add(sticker);
            }
        }
        catch (Exception exception)
        {
            StickerFetcher.log.error("Exception");
            StickerFetcher.log.log(exception);
            exception.printStackTrace();
            exception.getLocalizedMessage();
        }

        callback.onStickersLoaded(stickers);
    }
}
