package com.fennolor.sdk.core.util;

/**
 * Timer body for the splash, posted by SplashLogo for its show time; runs on the Handler's thread
 * after the delay.
 */
final class DismissTask implements Runnable {
    /**
     * Uses SplashLogo's package-private fields directly, so this class must stay in SplashLogo's
     * package.
     */
    final SplashLogo splashLogo;

    DismissTask(SplashLogo splashLogo) {
        this.splashLogo = splashLogo;
    }

    // Closes the logo dialog, reports completion and resets the splash state.
    @Override
    public void run() {
        // A destroyed activity has taken its dialog's window away already.
        if (splashLogo.logoDialog != null && !splashLogo.activity.isDestroyed())
        {
            splashLogo.logoDialog.dismiss();
        }

        if (splashLogo.callback != null)
        {
            splashLogo.callback.onFinished();
        }

        // Reset after the callback, so the splash cannot be shown again and a later show
        // returns immediately.
        splashLogo.finished     = true;
        splashLogo.timerHandler = null;
        splashLogo.callback     = null;
        splashLogo.logoDialog   = null;
    }
}
