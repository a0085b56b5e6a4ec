package com.elvalio.itelmobiledialer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** At the level the application sets (INFO), debug lines and debug toasts are dropped. */
@RunWith(RobolectricTestRunner.class)
public class ToastUtilTest {
    @Test
    public void appLevelDropsDebugButShowsErrors() {
        ToastUtil.showDebugToast("file created");
        ToastUtil.d("onStartCommand");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());

        ToastUtil.showError("upload failed");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("upload failed", ShadowToast.getTextOfLatestToast());
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("robinLog")) {
            lines.add(item.type + " " + item.msg);
        }
        assertEquals(Collections.singletonList(Log.ERROR + " upload failed"), lines);
    }
}
