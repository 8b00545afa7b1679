/*
 * Makes the status bar translucent only when Build.DISPLAY contains "flyme" in any letter case; on
 * every other build it does nothing.
 */
package com.jalmeren.volute.util;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * 魅族Flyme状态栏沉浸式，其他系统不处理
 */
public class FlymeUtils {
	public static void setStatusBar(Activity activity) {
		if (Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme")) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}
