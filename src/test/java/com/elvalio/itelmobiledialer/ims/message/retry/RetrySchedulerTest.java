package com.elvalio.itelmobiledialer.ims.message.retry;

import android.app.Application;
import com.elvalio.itelmobiledialer.database.ChatMessage;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.dialer.StartPath;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resend round that DialerService starts: failed long messages raise the retry priority. */
@RunWith(RobolectricTestRunner.class)
public class RetrySchedulerTest {
    @Test
    public void failedLongMessageIsCountedForResend() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChatMessage failed = new ChatMessage();
        failed.callId = "c1";
        failed.number = "1002";
        failed.content = "part one";
        failed.rawContent = "part one and two";
        failed.status = 404;
        failed.timestamp = 1000L;
        DataHelper.getInstance(app).insertMessage(failed);

        RetryScheduler scheduler = RetryScheduler.getInstance(app);
        scheduler.retryNow();
        // the count task reads the failed rows back as a cursor, as the resend walks them
        StartPath.await(() -> scheduler.imFailedCount.get() == 1);
    }
}
