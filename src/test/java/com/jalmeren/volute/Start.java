package com.jalmeren.volute;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): Robolectric plays the device. It starts the app from the manifest,
 * waits past the splash, prints the texts on screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        final Activity splash = AppRun.launch();
        AppRun.waitFor(10, () -> splash.findViewById(R.id.layout_exhibit).isShown());
        for (String text : AppRun.texts(splash.getWindow().getDecorView()))
            System.out.println(text);
        AppRun.screenshot(splash, "target/start.png");
        System.out.println("screenshot: target/start.png");
    }
}
