/*
 * Runs the Unity player activity with a native library loaded, a logging crash handler installed
 * and an SDK object set up in onCreate, and forwards lifecycle callbacks and activity results to
 * static CInterface methods after the superclass has handled them. Key, touch and generic motion
 * input is swallowed until InitFinish sets bEnableInput, which onCreate sets to false on every
 * creation.
 */
package com.renlania.fox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.unity3d.player.UnityPlayerActivity;
import com.fennolor.sdk.CInterface.CInterface;

public class ZLPlayerActivity extends UnityPlayerActivity {
	
	static
	{
		// Runs once when the class is first initialized, before any onCreate; if the library is
		// missing, class loading fails with an UnsatisfiedLinkError.
		System.loadLibrary("AngelicaMobile");
	}
	
	public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
    {
        private Context context;
        // The handler that was in place before, which crashes the app as the system does.
        private Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

        public UncaughtExceptionHandler(Context context)
        {
            this.context = context;
            // An earlier game activity's handler is replaced, not chained.
            if (previousHandler instanceof UncaughtExceptionHandler)
            {
                previousHandler = ((UncaughtExceptionHandler) previousHandler).previousHandler;
            }
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex)
        {
            // The exception is logged first and then passed on; with no earlier handler, nothing
            // more runs after the log.
            Log.e("ZLPlayerActivity", "uncaught exception in " + thread.getName(), ex);
            if (previousHandler != null)
            {
                previousHandler.uncaughtException(thread, ex);
            }
        }
    }
	
	protected boolean bEnableInput = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		bEnableInput = false;
		super.onCreate(savedInstanceState);
		// The handler's field initializer reads the current default before this call replaces it,
		// so the new handler still holds the handler that was in place before.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
		// The created object is not stored here; the calls that follow reach the SDK only through
		// static members.
		new CInterface(this);
		CInterface.SetDebug(false);
		CInterface.currentCInterface.init(0, "");
		Log.i("ZLPlayerActivity","onCreate ended");
	}
	
	@Override
	protected void onRestart(){
		super.onRestart();
		CInterface.onRestart();
	}
	
	protected void onResume() {
		super.onResume();
		CInterface.onResume();
	}
	
	protected void onPause() {
		super.onPause();
		CInterface.onPause();
	}
	
	protected void onStop() {
		super.onStop();
		CInterface.onStop();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		CInterface.onDestroy();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		CInterface.onActivityResult(requestCode, resultCode, data);
	}	
	
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}
	
	
	public void InitFinish()
	{
		bEnableInput = true;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(!bEnableInput)
		{
			// Returning true reports the event as handled, so it is dropped instead of being
			// passed to the player view.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {	
		if(!bEnableInput)
		{
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		// Key codes are logged even while input is blocked, because the log runs before the check
		// below.
		Log.i("ZLPlayerActivity","onKeyDown: "+keyCode);
		
		if(!bEnableInput)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		if(!bEnableInput)
		{
			return true;
		}
		return super.onTouchEvent(event);
	}	
	
	@Override
	public boolean onGenericMotionEvent(MotionEvent event){
		if(!bEnableInput)
		{
			return true;
		}
		return super.onGenericMotionEvent(event);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event){
		if(!bEnableInput)
		{
			return true;
		}
		return super.dispatchTouchEvent(event);
	}
	
	
}
