/*
 * Keeps a static list of every Activity created since init registered the lifecycle callbacks, so
 * that exitApp can finish them all, clear the list and end the process. One BackgroundChecker,
 * shared across all activities, is posted 1200 ms after any pause and cancelled when an activity
 * stops. If it runs, the app shows a toast when that activity has no window focus and the top of
 * the app's task is not a system or permission page. init must run first; before it, application
 * is null and the list stays empty.
 */
package com.dalvoza.ruihome.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager {
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	private static Application application; // 应用上下文

	/**
	 * 初始化应用管理
	 *
	 * @param app 实例
	 */
	public static void init(final Application app) {
		application = app;
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			// The single checker's fields are overwritten by whichever activity was created or
			// paused last, so it always checks the most recent one.
			BackgroundChecker checker = new BackgroundChecker();

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				checker.setActivity(activity);
				checker.setResumed(true);
				activityStack.add(activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				activityStack.remove(activity);
			}

			@Override
			public void onActivityPaused(Activity activity) {
				checker.setActivity(activity);
				checker.setResumed(false);
				// The check only runs if the activity stays paused without stopping for 1.2 s, for
				// example behind a dialog-style window, because onActivityStopped cancels it.
				mainHandler.postDelayed(checker, 1200);
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
				mainHandler.removeCallbacks(checker);
			}
		});
	}

	private static class BackgroundChecker implements Runnable {
		private Activity activity;
		private boolean resumed;
		public void setActivity(Activity activity) {
			this.activity = activity;
		}
		public void setResumed(boolean resumed) {
			this.resumed = resumed;
		}
		@Override
		public void run() {
			// Toasts when the activity has lost focus, is still marked paused, and isBackground
			// finds no system or permission page on top.
			if (!activity.hasWindowFocus() && !resumed && !isBackground(activity)) {
				Toast.makeText(application, "进入后台运行", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private static List<Activity> activityStack = new LinkedList<Activity>();

	/**
	 * 退出应用程序
	 *
	 * @param context
	 *            上下文
	 */
	public static void exitApp(Context context) {
		// Each activity is finished by index, and the list is cleared afterwards so that stale
		// references do not survive.
		for (int i = 0; i < activityStack.size(); i++) {
			activityStack.get(i).finish();
		}
		activityStack.clear();
		// 杀死该应用进程 
		ActivityManager activityMgr= (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
		if (activityMgr != null) {
			activityMgr.killBackgroundProcesses(context.getPackageName());
		}
		// Ends the VM right after finishing the activities, so code after exitApp does not run.
		System.exit(0);
	}

	// 本应用任务栈顶是否为系统或权限相关的页面
	private static boolean isBackground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Looks at up to 10 running tasks, and only those whose base activity belongs to this
			// package.
			List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(10);
			for (ActivityManager.RunningTaskInfo taskInfo : runningTasks) {
				if (taskInfo.baseActivity.getPackageName().equals(context.getPackageName())) {
					// The match is a substring test on the top activity's class name, so any class
					// name containing "com.android" or "permission" counts.
					if (taskInfo.topActivity.getClassName().contains("com.android")
						|| taskInfo.topActivity.getClassName().contains("permission")) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
