package com.sytetor.smart.classroom;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Each test gets the app on a fresh device and a fresh server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;

    @Before
    public void startApp() {
        server = Host.startServer();
        Host.boot();
    }

    @After
    public void stopApp() {
        Host.stopServer();
    }
}
