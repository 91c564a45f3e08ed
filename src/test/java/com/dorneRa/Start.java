package com.dorneRa;

import android.app.Activity;
import android.app.Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;

/**
 * The start (README): runs the app under Robolectric as Android would, through AppHost, and saves a
 * screenshot of every screen it reaches into target/screens. It does nothing of the app's part.
 * Not a test: run it by name, `mvn -B test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Start {
    @Test
    public void start() throws Exception {
        File screens = new File(System.getProperty("screens.dir", "target/screens"));
        System.out.println("application: " + AppHost.startApplication().getClass().getName()
                + ", server http://127.0.0.1:" + AppHost.serverPort() + "/api/3.0/");
        int n = 0;
        Activity activity = AppHost.launch();
        while (activity != null && n < 20) {
            String name = activity.getClass().getSimpleName();
            File shot = AppHost.screenshot(activity, screens, String.format("%02d-%s", ++n, name));
            System.out.println("screen: " + name + " -> " + shot);
            for (Service s = AppHost.nextService(); s != null; s = AppHost.nextService()) {
                System.out.println("service: " + s.getClass().getName());
            }
            activity = AppHost.next();
        }
    }
}
