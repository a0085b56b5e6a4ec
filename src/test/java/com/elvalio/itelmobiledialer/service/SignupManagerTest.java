package com.elvalio.itelmobiledialer.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import com.elvalio.itelmobiledialer.testing.Engine;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The directory request of GET_CONTACT_LIST_ACTION comes back parsed into the contacts table. */
@RunWith(RobolectricTestRunner.class)
public class SignupManagerTest {
    private Engine engine;

    @Before
    public void setUp() throws Exception {
        engine = new Engine();
    }

    @After
    public void tearDown() throws Exception {
        engine.close();
    }

    @Test
    public void contactListRequestFillsTheDirectory() throws Exception {
        engine.start();
        engine.broadcast(new Intent("GET_CONTACT_LIST_ACTION"));
        String sql = "SELECT actual_pin FROM contacts WHERE actual_pin=?";
        Engine.await(() -> Engine.query(sql, "1002") != null);
        assertEquals(null, Engine.query(sql, "1001"));
    }
}
