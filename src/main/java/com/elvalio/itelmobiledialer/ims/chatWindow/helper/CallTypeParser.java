package com.elvalio.itelmobiledialer.ims.chatWindow.helper;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

/**
 * Reads the tagged message texts of chat rows: "location:{{lat,lng}}", "askLocation:{{{user||time}}}",
 * "sticker:{{w=..;h=..;LINK=url}}", "animated_gif:{{...;LINK=url}}", file messages
 * "sendFILE:{{{name:::::caption}}}" (caption also as "caption{{text}},..."), and call rows
 * "audioCall:{{number}}" / "videoCall:{{number}}".
 */
public final class CallTypeParser {
    private CallTypeParser() {
    }

    /** The text between the first "{{" and the last "}}" after prefix, or null. */
    private static String body(String content, String prefix) {
        if (content == null || !content.startsWith(prefix)) {
            return null;
        }
        int start = content.indexOf("{{", prefix.length() - 1);
        int end = content.lastIndexOf("}}");
        if (start < 0 || end < start + 2) {
            return null;
        }
        String body = content.substring(start + 2, end);
        while (body.startsWith("{")) {
            body = body.substring(1);
        }
        while (body.endsWith("}")) {
            body = body.substring(0, body.length() - 1);
        }
        return body;
    }

    public static LatLng parseLocation(String content) {
        String body = body(content, "location:");
        if (body == null) {
            return null;
        }
        String[] parts = body.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A map address for the location, such as "geo:23.81,90.41?q=23.81,90.41". */
    public static String getLocation(String content) {
        LatLng location = parseLocation(content);
        if (location == null) {
            return null;
        }
        String point = location.latitude + "," + location.longitude;
        return "geo:" + point + "?q=" + point;
    }

    public static String getLocationText(String content) {
        LatLng location = parseLocation(content);
        return location == null ? null : location.latitude + ", " + location.longitude;
    }

    /** A location request still unanswered: askLocation with user and time. */
    public static boolean isLocationRequestValid(String content) {
        String body = body(content, "askLocation:");
        return body != null && body.contains("||");
    }

    /** The LINK of a sticker or GIF tag. */
    public static String parseUrl(String content) {
        if (content == null) {
            return null;
        }
        int link = content.indexOf("LINK=");
        if (link < 0) {
            return null;
        }
        String url = content.substring(link + 5);
        int end = url.indexOf("}}");
        return end < 0 ? url : url.substring(0, end);
    }

    public static String getStickerUrl(String content) {
        return parseUrl(content);
    }

    public static String getGifUrl(String content) {
        return parseUrl(content);
    }

    /** The caption of a file message, "" when it has none. */
    public static String getCaption(String content) {
        String body = body(content, "sendFILE:");
        if (body == null) {
            body = body(content, "senderSendFILESender:");
        }
        if (body == null || !body.contains(":::::")) {
            return "";
        }
        String caption = body.substring(body.indexOf(":::::") + 5);
        if (caption.startsWith("caption{{")) {
            int end = caption.indexOf("}}");
            caption = end < 0 ? "" : caption.substring(9, end);
        }
        return caption;
    }

    public static String extractCaption(String content) {
        return getCaption(content);
    }

    /** The server's name of the file of a file message. */
    public static String extractFileId(String content) {
        String body = body(content, "sendFILE:");
        if (body == null) {
            return null;
        }
        int split = body.indexOf(":::::");
        return split < 0 ? body : body.substring(0, split);
    }

    public static CallType parseCallType(String content) {
        if (content == null) {
            return null;
        }
        if (content.startsWith("audioCall:")) {
            return CallType.AUDIO;
        }
        if (content.startsWith("videoCall:")) {
            return CallType.VIDEO;
        }
        return null;
    }

    public static String getPhoneNumber(String content) {
        CallType type = parseCallType(content);
        if (type == null) {
            return null;
        }
        String body = body(content, type == CallType.AUDIO ? "audioCall:" : "videoCall:");
        return TextUtils.isEmpty(body) ? null : body;
    }
}
