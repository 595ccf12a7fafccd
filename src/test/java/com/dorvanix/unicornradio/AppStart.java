package com.dorvanix.unicornradio;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Objects;

/**
 * The start (not a test): runs the manifest's launcher under Robolectric against the backend stand-in and prints
 * what each screen shows as the app moves on. README: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Host host = new Host();
        host.launch();
        String last = "";
        // Runs for the seconds in the start.seconds property, 20 by default: -Dstart.seconds=60
        // runs for a minute.
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 20) * 1000;
        while (System.currentTimeMillis() < end) {
            host.run(250);
            Activity a = host.current();
            String shown = (a == null ? "-" : a.getClass().getSimpleName()) + ": " + host.screenTexts()
                    + (Host.dialog() == null ? "" : "\n  dialog: " + Host.dialogTexts())
                    + (Host.toast() == null ? "" : "\n  toast: " + Host.toast());
            // Printed only on a change, so a screen that stays the same prints once.
            if (!Objects.equals(shown, last)) {
                System.out.println("[screen] " + shown);
                last = shown;
            }
        }
    }
}
