/*
 * Counts started activities through lifecycle callbacks to tell foreground from background, and
 * notifies registered listeners on each switch; it also records the class name of the resumed
 * activity. onCreate runs init only once the first-launch flag is cleared. init reads the log
 * switch, creates the storage folders when external storage is mounted and permission is held, and
 * then starts the camera SDK.
 */
package com.valsadex.useeplus;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Environment;

import com.ixlavo.LogManagerWD;
import com.valsadex.useeplus.logicrelated.camera.CameraManager;
import com.valsadex.useeplus.logicrelated.permissionmanage.PermissionInstans;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.AppPathInfo;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.Constant;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.SpUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Application singleton. It follows the app's activities to know whether the app is in the
 * foreground and which activity is resumed.
 */
public class WDApplication extends Application {

	/**
	 * Set in onCreate, so getInstance returns null only before the Application has been created.
	 */
	private static WDApplication mInstance;

	/** Activities between onStart and onStop. */
	private int mStartedCount = 0;
	/**
	 * Starts as true so that the first started activity counts as a move to the foreground and
	 * fires onForeground.
	 */
	private boolean mIsBackground = true;
	private String mResumedActivityName;
	/**
	 * Copy-on-write lets a listener remove itself from inside onForeground or onBackground without
	 * breaking the loop.
	 */
	private final List<BackgroundOrForegroundListener> mListeners = new CopyOnWriteArrayList<>();

	public interface BackgroundOrForegroundListener {
		void onBackground();

		void onForeground();
	}

	public static WDApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		registerActivityLifecycleCallbacks(mLifecycleCallbacks);
		// 首次启动时，用户同意协议后由InitFrameActivity调用init()
		if (!new SpUtils(this).getBoolean(Constant.LAUNCHER_FIRST, true)) {
			init();
		}
	}

	public void init() {
		boolean logOn = new SpUtils(this).getBoolean(Constant.LOGCAT_SWITCH, false);
		// The log mode is read only here; a later change to the stored switch takes effect on the
		// next init.
		LogManagerWD.LOG_SWITCH = logOn ? LogManagerWD.MODE_ALL : LogManagerWD.MODE_CLOSE;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& PermissionInstans.getInstance().isHavaStoragePermission(this)) {
			// Without storage permission the folders are not made here; createTempCacheDir can be
			// called again later.
			createTempCacheDir();
		}
		CameraManager.getInstance().initProgrammeSdk(this);
	}

	/** Creates the photo/video folder and the PDF folder. */
	public void createTempCacheDir() {
		// mkdirs returns false when the folder already exists and the result is ignored, so
		// repeated calls change nothing.
		new File(AppPathInfo.getSaveCameraDataPath2AndroidO()).mkdirs();
		new File(AppPathInfo.getSavePdfPath()).mkdirs();
	}

	/** true while one of the app's activities is started (visible). */
	public boolean isCurrentIsStart() {
		return mStartedCount > 0;
	}

	/** Class name of the resumed activity, or null when none is resumed. */
	public String getResumedActivityName() {
		return mResumedActivityName;
	}

	public void setBackgroundOrForegroundListener(BackgroundOrForegroundListener listener) {
		// A listener added twice is kept once, so it hears each switch a single time.
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeBackgroundOrForegroundListener(BackgroundOrForegroundListener listener) {
		mListeners.remove(listener);
	}

	// The lifecycle callbacks run on the main thread, so the listeners hear every change there.
	private final ActivityLifecycleCallbacks mLifecycleCallbacks = new ActivityLifecycleCallbacks() {
		@Override
		public void onActivityStarted(Activity activity) {
			mStartedCount++;
			if (mIsBackground) {
				mIsBackground = false;
				for (BackgroundOrForegroundListener l : mListeners) {
					l.onForeground();
				}
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
			mStartedCount--;
			// A rotation stops and restarts the activity: that is no trip to the background.
			if (mStartedCount <= 0 && !activity.isChangingConfigurations()) {
				// Reset to 0 so that a count that fell below zero does not delay the next switch
				// to the foreground.
				mStartedCount = 0;
				mIsBackground = true;
				for (BackgroundOrForegroundListener l : mListeners) {
					l.onBackground();
				}
			}
		}

		@Override
		public void onActivityResumed(Activity activity) {
			mResumedActivityName = activity.getClass().getName();
		}

		@Override
		public void onActivityPaused(Activity activity) {
			// The name is cleared only when the paused activity is the recorded one, so a pause
			// that arrives after another activity's resume keeps the newer name.
			if (activity.getClass().getName().equals(mResumedActivityName)) {
				mResumedActivityName = null;
			}
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	};
}
