/*
 * Shows a full-screen, non-cancelable dialog holding an asset image picked by the current screen
 * orientation, and posts a DismissTask after a set delay. One lazily created instance keeps the
 * settings. setLogo and setActivity must come before show, because showLogoImage reads the files,
 * the time and the activity. When no image opens, show calls the callback at once and marks itself
 * finished, so every later show returns immediately. A non-null timerHandler stops a second call
 * from opening another dialog while the first delay is pending.
 */
package com.fennolor.sdk.core.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.InputStream;

public class SplashLogo {
    final static String TAG = SplashLogo.class.getName();

    private static SplashLogo instance = null;

    /**
     * Created on the first call and returned unchanged afterward, so settings made through one
     * caller are seen by all.
     */
    public static SplashLogo getInstance()
    {
        if (instance == null)
        {
            instance = new SplashLogo();
        }
        return instance;
    }

    public interface SplashCallback
    {
        public void onFinished();
    }

    private SplashLogo()
    {
    }

    private int showTime = 0;
    private int backgroundColor = Color.WHITE;

    private String logoFile = null;
    private String landscapeFile = null;
    private String portraitFile = null;

    public final void setLogo(String _fileLandscape, String _filePortrait, int _time, int _bkColor)
    {
        portraitFile  = _filePortrait;
        landscapeFile = _fileLandscape;
        // Zero or negative times become 0. For example, setLogo(a, b, -5, c) stores 0, which makes
        // showLogoImage open nothing, so show finishes at once.
        showTime = (_time > 0) ? _time : 0;
        backgroundColor = _bkColor;
    }

    boolean  finished = false;

    Dialog logoDialog = null;
    Handler timerHandler  = null;
    Activity activity = null;
    SplashCallback callback = null;

    public final void setActivity(Activity _activity)
    {
        activity = _activity;
    }

    public final void show(SplashCallback _callBack)
    {
        if (finished) return;
        // Stored before the timerHandler check, so a repeat call during a pending delay replaces
        // the callback without showing anything new.
        callback = _callBack;

        if (timerHandler == null)
        {
            LogUtil.i(TAG, "show logo, file = " + logoFile + ", time = " + showTime);
            if (showLogoImage())
            {
                timerHandler = new Handler();
                Runnable dismissTask = new DismissTask(this);
                // The delay is in milliseconds. A Handler built with no Looper argument binds to
                // the calling thread's Looper, so show must run on a thread that has one, such as
                // the UI thread that owns the dialog.
                timerHandler.postDelayed(dismissTask, showTime);
                if (timerHandler == null)
                {
                    LogUtil.i(TAG, "begin show logo, create timer failed!, " + (timerHandler == null) + ",false");
                }
                else
                {
                    LogUtil.i(TAG, "begin show logo");
                }
            }
            else
            {
                LogUtil.i(TAG, "no logo image or load image failded!");
                if (callback != null)
                {
                    callback.onFinished();
                }
                else
                {
                    LogUtil.e(TAG, "logo callback not exit!!");
                }
                // Set after the callback runs, so any later show returns at the first check
                // without calling a new callback.
                finished = true;
                callback = null;
            }
        }
    }

    @SuppressLint("NewApi")
    private boolean showLogoImage()
    {
        InputStream input = null;

        try {
            // No stream is opened, and false is returned, when showTime is 0, when no activity is
            // set, when the orientation is neither landscape nor portrait, or when the file for
            // the current orientation is null. A missing asset throws, is caught, and also leaves
            // input null.
            if (showTime > 0 && activity != null)
            {
                int orientation = activity.getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE && landscapeFile != null)
                {
                    input = activity.getAssets().open(landscapeFile);
                }
                else if (orientation == Configuration.ORIENTATION_PORTRAIT && portraitFile != null)
                {
                    input = activity.getAssets().open(portraitFile);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (input != null)
        {
            // A failed decode gives a null bitmap yet still shows the dialog with just the
            // background color.
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            try {
                input.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Drawable logoDrawable = new BitmapDrawable(activity.getResources(), bitmap);

            ImageView imgView = new ImageView(activity);
            imgView.setBackgroundColor(backgroundColor);
            imgView.setImageDrawable(logoDrawable);
            imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            logoDialog = new Dialog(activity);
            logoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Fullscreen hides the status bar. Together with the transparent window background
            // below, this leaves the image view's background color filling the whole screen.
            logoDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            logoDialog.setContentView(imgView, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
            // The back key cannot close the dialog, so it stays up until code dismisses it.
            logoDialog.setCancelable(false);
            logoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            logoDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            logoDialog.show();

            return true;
        }
        else
        {
            return false;
        }
    }
}
