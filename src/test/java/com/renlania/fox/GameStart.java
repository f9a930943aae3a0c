package com.renlania.fox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start: the launcher activity on Robolectric (the Android host here), with the
 * stand-in server up. Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() {
        System.out.println("Starting " + ZLPlayerActivity.class.getName());
        GameHarness.startGame();
        // Two seconds of looper time let the startup requests finish and their answers reach the
        // engine before printing.
        GameHarness.idle(2000);
        System.out.println("What the channel SDK reported to the engine:");
        for (String message : GameHarness.engine()) {
            System.out.println("  " + message);
        }
    }
}
