package com.fennolor.sdk.core.util;

/**
 * Timer body for the splash; runs on the Handler's thread after the delay.
 */
final class DismissTask$1 implements Runnable
	{
		private DismissTask task;
		
		DismissTask$1(DismissTask t)
		{
			task = t;
		}
		
		// Closes the logo dialog, reports completion and resets the splash state.
		@Override
		public final void run() 
		{
			// A destroyed activity has taken its dialog's window away already.
			if (task.splashLogo.logoDialog != null && !task.splashLogo.activity.isDestroyed())
            {
                task.splashLogo.logoDialog.dismiss();
            }

            if (task.splashLogo.callback != null)
            {
                task.splashLogo.callback.onFinished();
            }

            // Reset after the callback, so the splash cannot be shown again and a later show
            // returns immediately.
            task.splashLogo.finished     = true;
            task.splashLogo.timerHandler = null;
            task.splashLogo.callback     = null;
            task.splashLogo.logoDialog   = null;
		}
	}
