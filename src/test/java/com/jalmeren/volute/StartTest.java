/*
 * Launches the manifest's launcher activity with no saved user, checks it is the splash, then
 * waits up to ten real seconds for the choice screen and its login, taste and agreement texts.
 */
package com.jalmeren.volute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.jalmeren.volute.activity.SplashActivity;

import org.junit.Test;

import java.util.List;

public class StartTest extends AppTest {

    @Test
    public void withoutSavedUserTheSplashEndsOnTheChoiceScreen() throws Exception {
        final Activity splash = AppRun.launch();
        assertTrue(splash instanceof SplashActivity);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.layout_splash).getVisibility());

        AppRun.waitFor(10, () -> splash.findViewById(R.id.layout_exhibit).isShown());
        List<String> texts = AppRun.texts(splash.getWindow().getDecorView());
        // The list as message shows every text found when an assertion fails.
        assertTrue(texts.toString(), texts.contains(splash.getString(R.string.login)));
        assertTrue(texts.toString(), texts.contains(splash.getString(R.string.taste)));
        assertTrue(texts.toString(), texts.contains("登录即表示同意《用户协议》"));
    }
}
