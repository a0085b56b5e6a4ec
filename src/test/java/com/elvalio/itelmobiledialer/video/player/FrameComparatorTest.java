package com.elvalio.itelmobiledialer.video.player;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameComparatorTest {
    @Test
    public void frameBeforeTheTimestampWrapPlaysFirst() {
        DecodableFrame beforeWrap = new DecodableFrame(new byte[] {1}, 2);
        beforeWrap.setTimestamp(0xFFFFFF00L);
        DecodableFrame afterWrap = new DecodableFrame(new byte[] {2}, 2);
        afterWrap.setTimestamp(0x10L);
        FrameComparator comparator = new FrameComparator(null);
        assertTrue(comparator.compare(beforeWrap, afterWrap) < 0 && comparator.compare(afterWrap, beforeWrap) > 0);
    }
}
