/*
 * Kinds of message content handled by the messaging code.
 */
package com.elvalio.itelmobiledialer.ims.mimeType;

public enum MimeType {
    Audio,
    Video,
    Image,
    GIF,
    Sticker,
    CallRejectSticker,
    Document,
    Contact,
    Link,
    Text,
    Location,
    LocationRequest,
    Call,
    Dummy,
    System,
    StaticSticker
}
