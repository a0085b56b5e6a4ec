package com.elvalio.itelmobiledialer.ims.mimeType;

import java.util.Locale;

/**
 * Tells a message's MimeType from its text (tags such as "sticker:{{", "location:{{",
 * "sendFILE:{{{name}}}" by the file's extension, links) and names a type for quotes.
 */
public final class MimeDetector {
    private MimeDetector() {
    }

    public static MimeType getMimeType(String content) {
        if (content == null) {
            return MimeType.Text;
        }
        if (content.startsWith("sticker:{{")) {
            return MimeType.Sticker;
        }
        if (content.startsWith("sticker_file{{")) {
            return MimeType.CallRejectSticker;
        }
        if (content.startsWith("animated_gif:{{")) {
            return MimeType.GIF;
        }
        if (content.startsWith("location:{{")) {
            return MimeType.Location;
        }
        if (content.startsWith("askLocation")) {
            return MimeType.LocationRequest;
        }
        if (content.startsWith("sendFILE:{{{") || content.startsWith("senderSendFILESender:{{{")) {
            String name = content.substring(content.indexOf("{{{") + 3);
            int end = name.indexOf(":::::");
            if (end < 0) {
                end = name.indexOf("}}}");
            }
            if (end >= 0) {
                name = name.substring(0, end);
            }
            String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ENGLISH);
            switch (extension) {
                case "jpg": case "jpeg": case "png": case "webp": case "bmp":
                    return MimeType.Image;
                case "gif":
                    return MimeType.GIF;
                case "mp4": case "3gp": case "mkv": case "webm": case "mov":
                    return MimeType.Video;
                case "mp3": case "m4a": case "aac": case "amr": case "wav": case "ogg": case "3ga":
                    return MimeType.Audio;
                case "vcf":
                    return MimeType.Contact;
                default:
                    return MimeType.Document;
            }
        }
        if (content.contains("http://") || content.contains("https://") || content.contains("www.")) {
            return MimeType.Link;
        }
        return MimeType.Text;
    }

    /** A word for a quoted message that has no text of its own. */
    public static String getLabel(MimeType type) {
        if (type == null) {
            return "";
        }
        switch (type) {
            case Image:
                return "Photo";
            case CallRejectSticker:
            case Sticker:
                return "Sticker";
            case LocationRequest:
                return "Location request";
            default:
                return type.name();
        }
    }
}
