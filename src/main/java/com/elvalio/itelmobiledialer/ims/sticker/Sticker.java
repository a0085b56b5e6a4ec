/*
 * Holds one sticker's metadata. It is built either empty, as a placeholder, or from a JSON object
 * whose img and thumb paths get StickerManager's base URL put in front.
 */
package com.elvalio.itelmobiledialer.ims.sticker;

import com.elvalio.itelmobiledialer.util.DebugLogger;

import org.json.JSONObject;

public final class Sticker {

    DebugLogger log = new DebugLogger("Stickroid");
    public String stickerId;
    public String title;
    public String imageUrl;
    public String thumbUrl;
    public int width;
    public int height;
    public boolean usable = true;
    public boolean placeholder = true;

    public Sticker() {

    }

    /**
     * If parsing fails partway, the fields read so far stay set, placeholder is already false, and
     * usable keeps its default of true.
     */
    public Sticker(JSONObject jsonObject) {
        try {
            placeholder = false;
            imageUrl = StickerManager.getBaseUrl() + jsonObject.getString("img");
            thumbUrl = StickerManager.getBaseUrl() + jsonObject.getString("thumb");
            width = jsonObject.getInt("width");
            height = jsonObject.getInt("height");
            // stickers stretched to 4:1 or more are not used
            float ratio = (width > height) ? (float) (width / height) : height / width;
            // The ratio comes from integer division, so 7 by 2 gives 3 and is usable while 8 by 2
            // gives 4 and is not; a zero width or height throws and is caught below.
            usable = ratio < 4;
        } catch (Exception e) {
            e.printStackTrace();
            log.log(e);
        }
    }

    @Override
    public final String toString() {
        return "Sticker{" +
                " " +
                " id='" + stickerId + '\'' +
                ", title='" + title + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", thumbUrl='" + thumbUrl + '\'' +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
