/*
 * Base activity for the app's screens. On create it records the display size into the shared
 * AppConfig and builds a MessageHandler, so handler is null until onCreate has run. It reports
 * pause and resume to StatsTracker. Every startActivityForResult call gets a slide animation.
 * Other code can post numbered messages to handler, and dispatchMessage carries them out on the
 * activity's thread.
 */
package com.melnetor.selfie;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.beautycamera.selfiecamerapro.R;
import com.melnetor.stats.StatsTracker;
import com.melnetor.util.Logger;
import com.melnetor.util.ToastUtil;

import java.lang.ref.WeakReference;

public class BaseActivity extends FragmentActivity {
	protected Typeface typeface = null;
	protected AppConfig config = AppConfig.getInstance();
	

	/**
	 * Holds the activity through a weak reference, so queued messages don't keep a finished
	 * activity in memory. Messages that arrive after it has been collected are dropped.
	 */
	public static class MessageHandler extends Handler {
		private WeakReference<BaseActivity> activityRef = null;
		public MessageHandler(BaseActivity activity) {
			activityRef = new WeakReference<BaseActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			BaseActivity activity = activityRef.get();
			if (activity != null) {
				activity.dispatchMessage(msg);
			}
		}
	}
	

	public MessageHandler handler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Display display = getWindowManager().getDefaultDisplay();
		config.screenWidth = display.getWidth();
		config.screenHeight = display.getHeight();
		handler = new MessageHandler(this);
	}
	
	//统计
	@Override
	protected void onPause() {
		StatsTracker.onPause(this);
		super.onPause();
	}
	
	//统计
	@Override
	protected void onResume() {
		super.onResume();
		StatsTracker.onResume(this);
	}
	
    @Override
    public void finish(){
    	super.finish();
    }
    
    /**
     * Calls FragmentActivity.finish directly, skipping any override of finish in a subclass.
     */
    public void finishSelf(){
    	super.finish();
    }

    /**
     * Calls the superclass method directly, so the slide transition added by the override below is
     * not played.
     */
    public void startActivityNoAnim(Intent intent, int requestCode){
    	super.startActivityForResult(intent, requestCode);
    }
	
	/**
	 * This covers every call on this activity, including message 4097, so each one plays
	 * slide_in/slide_out.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}

	/**
	 * The codes are 4097 for start-for-result (obj is the Intent, arg1 the request code), 4098 for
	 * finish, 4099 to clear keep-screen-on, and 4100 for a toast.
	 */
	protected void dispatchMessage(Message msg) {
		switch (msg.what) {
		case 4097: // start activity
			startActivityForResult((Intent)msg.obj, msg.arg1);
			break;
		case 4098: // finish activity
			finish();
			break;
		case 4099: // clear keep-screen-on flag
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			break;
		case 4100: // show toast
			// A nonzero arg1 turns Logger on and zero turns it off. arg1 is also passed to
			// ToastUtil.show, and an arg2 of zero is replaced by LENGTH_SHORT.
			Logger.setEnabled(msg.arg1 != 0);
			if (msg.arg2 == 0) {
				msg.arg2 = Toast.LENGTH_SHORT;
			}
			ToastUtil.show(config.appContext, msg.arg2, msg.arg1);
			break;
		default:
			// For an unknown code it logs a warning and then turns Logger off.
			Logger.warn("BaseActivity", "invalid message %d", msg.what);
			Logger.setEnabled(false);
			break;
		}
	}
	
	protected void clearKeepScreenOn() {
		// Removing any pending 4099 message keeps a delayed clear from firing later.
		handler.removeMessages(4099);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	protected void keepScreenOn() {
		// A pending 4099 is dropped first so that a queued clear can't switch off the flag this
		// call adds.
		handler.removeMessages(4099);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
