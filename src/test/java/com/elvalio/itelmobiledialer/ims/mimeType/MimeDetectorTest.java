package com.elvalio.itelmobiledialer.ims.mimeType;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Message kinds told from their text. */
public class MimeDetectorTest {
    @Test
    public void filesAreTypedByTheirNameBeforeTheCaption() {
        assertEquals(MimeType.Image, MimeDetector.getMimeType("sendFILE:{{{a.JPG:::::see mp4}}}"));
        assertEquals(MimeType.Audio, MimeDetector.getMimeType("sendFILE:{{{note.m4a}}}"));
        assertEquals(MimeType.Contact, MimeDetector.getMimeType("senderSendFILESender:{{{b.vcf}}}"));
        assertEquals(MimeType.Document, MimeDetector.getMimeType("sendFILE:{{{report}}}"));
    }

    @Test
    public void tagsLinksAndPlainText() {
        assertEquals(MimeType.Location, MimeDetector.getMimeType("location:{{1,2}}"));
        assertEquals(MimeType.LocationRequest, MimeDetector.getMimeType("askLocation:{{{u||1}}}"));
        assertEquals(MimeType.GIF, MimeDetector.getMimeType("animated_gif:{{LINK=x}}"));
        assertEquals(MimeType.CallRejectSticker, MimeDetector.getMimeType("sticker_file{{call_reject_sticker_1}}"));
        assertEquals(MimeType.Link, MimeDetector.getMimeType("see www.example.org"));
        assertEquals(MimeType.Text, MimeDetector.getMimeType(null));
        assertEquals("Photo", MimeDetector.getLabel(MimeType.Image));
    }
}
