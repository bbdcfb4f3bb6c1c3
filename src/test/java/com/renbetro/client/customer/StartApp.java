package com.renbetro.client.customer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: runs the app in its host as Android does and prints the screen it
 * lands on. Its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AppHost host = new AppHost();
        host.launch();
        System.out.println(AppHost.screen(host.current()));
    }
}
