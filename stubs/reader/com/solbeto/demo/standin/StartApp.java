package com.solbeto.demo.standin;

import com.solbeto.demo.dotrapp.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: runs MainActivity in Robolectric with the stand-ins (Bluetooth on, the stand-in reader
 * in range, a phone without a terminal scanner) and prints what the main screen shows.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Host.setUp(true, 0);
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        Host.idle(2000);
        System.out.println("---- main screen ----");
        System.out.print(Screen.text(app.get()));
        System.out.println("---------------------");
    }
}
