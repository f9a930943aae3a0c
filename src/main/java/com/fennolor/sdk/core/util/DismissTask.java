package com.fennolor.sdk.core.util;

/**
 * Posted by SplashLogo for its show time; the work itself is in DismissTask$1.
 */
final class DismissTask implements Runnable {
    final SplashLogo splashLogo;

    DismissTask(SplashLogo splashLogo) {
        this.splashLogo = splashLogo;
    }

    @Override
    public void run() {
        new DismissTask$1(this).run();
    }
}
