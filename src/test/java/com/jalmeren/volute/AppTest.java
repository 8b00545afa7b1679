package com.jalmeren.volute;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test starts the app afresh against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void freshApp() throws Exception {
        AppRun.newServer();
        AppRun.reset();
    }
}
