/*
 * Answers two yes/no questions through ActivityManager: whether a process with a given name is
 * running, and whether a service with a given class name is running. Each method scans the list
 * the system returns and stops at the first match.
 */
package com.jy.library.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceUtil {
	
	// 判断应用进程是否在运行
	public static boolean isAppRunning(Context context, String PackageName) {
		boolean isStarted = false;
		try {
			ActivityManager mActivityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> run = mActivityManager
					.getRunningAppProcesses();
			// Process names are compared exactly, so a secondary process named "pkg:remote" does
			// not count as "pkg".
			for (ActivityManager.RunningAppProcessInfo pro : run) {
				if (pro.processName.equals(PackageName)) {
					isStarted = true;
					break;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return isStarted;
	}

	public static boolean isServiceRunning(Context context,
			String serviceClassName) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningServiceInfos = activityManager
				.getRunningServices(Integer.MAX_VALUE);

		for (ActivityManager.RunningServiceInfo serviceInfo : runningServiceInfos) {
			// Only the class name is compared, not the package, so identically named services in
			// different apps both match.
			if (serviceClassName.equals(serviceInfo.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

}
