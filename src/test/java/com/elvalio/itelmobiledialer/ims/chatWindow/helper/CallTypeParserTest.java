package com.elvalio.itelmobiledialer.ims.chatWindow.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The tagged texts of chat rows as CallTypeParser reads them. */
public class CallTypeParserTest {
    @Test
    public void readsLocationsAndRefusesMalformedOnes() {
        assertEquals("geo:23.81,90.41?q=23.81,90.41", CallTypeParser.getLocation("location:{{23.81,90.41}}"));
        assertNull(CallTypeParser.parseLocation("location:{{23.81}}"));
        assertNull(CallTypeParser.parseLocation("location:{{north,east}}"));
        assertTrue(CallTypeParser.isLocationRequestValid("askLocation:{{{8801||1000}}}"));
        assertFalse(CallTypeParser.isLocationRequestValid("askLocation:{{{}}}"));
    }

    @Test
    public void readsFileNamesCaptionsLinksAndCalls() {
        assertEquals("a.jpg", CallTypeParser.extractFileId("sendFILE:{{{a.jpg:::::look}}}"));
        assertEquals("look", CallTypeParser.getCaption("sendFILE:{{{a.jpg:::::look}}}"));
        assertEquals("nice", CallTypeParser.getCaption("sendFILE:{{{a.jpg:::::caption{{nice}},x}}}"));
        assertEquals("", CallTypeParser.getCaption("sendFILE:{{{a.jpg}}}"));
        assertEquals("http://s/1.png", CallTypeParser.getStickerUrl("sticker:{{w=1;h=2;LINK=http://s/1.png}}"));
        assertEquals(CallType.VIDEO, CallTypeParser.parseCallType("videoCall:{{8801}}"));
        assertEquals("8801", CallTypeParser.getPhoneNumber("audioCall:{{8801}}"));
        assertNull(CallTypeParser.getPhoneNumber("hello"));
    }
}
