package com.elvalio.itelmobiledialer.util;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.elvalio.itelmobiledialer.xdatabase.DatabaseManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Application named in the manifest boots and opens the app's database. */
@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {
    @Test
    public void bootsFromManifestAndCreatesTheDatabase() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BaseApplication);
        assertSame(app, AppContextHolder.getInstance().getContext());
        // DatabaseManager opens once a process, so in a longer run it may hold an earlier test's file.
        assertTrue(DatabaseManager.getDatabase().getWritableDatabase().isOpen());
    }
}
