/*
 * Enumerates content kinds, including Location, Call and the catch-all Unknown and Dummy.
 */
package com.elvalio.itelmobiledialer.model;

public enum MimeType {
    Audio,
    Video,
    Image,
    Document,
    Contact,
    Link,
    Unknown,
    Location,
    LocationRequest,
    Call,
    Dummy
}
