package com.velmevia.yxtms;

import android.app.Activity;

import com.velmevia.yxtms.base.ApiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/**
 * The start: the backend stand-in on its own port, then the app from its launcher through its own
 * start, each screen it reaches printed and the last one saved as a PNG.
 * Run by the README's start command; left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // A fixed port, unlike the free port the tests take. The base URL printed is the app's own
        // configured one, which is not changed here.
        BackendServer backend = new BackendServer(BackendServer.DEFAULT_PORT).start();
        System.out.println("backend stand-in: " + backend.baseUrl() + "  (app base_url " + ApiConfig.baseUrl + ")");
        AppRun.grantPermissions();
        Activity screen = AppRun.launch();
        System.out.println("screen: " + AppRun.describe(screen));
        // Follows each screen to the next one it starts. The walk stops once none starts within 5
        // s, and the last screen reached is saved.
        for (Activity next; (next = AppRun.next(screen, 5)) != null; screen = next) {
            System.out.println("screen: " + AppRun.describe(next));
        }
        System.out.println("screenshot: " + AppRun.screenshot(screen, "start").getAbsolutePath());
        backend.stop();
    }
}
