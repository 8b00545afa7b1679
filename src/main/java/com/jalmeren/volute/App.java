/*
 * Keeps one static list of open activities, so that a single activity can be finished and dropped
 * from it, or all of them finished together to leave the app; activities join through add and
 * leave through finish or stopAll.
 */
package com.jalmeren.volute;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity栈管理
 */
public class App {
	private static final List<Activity> activities = new ArrayList<>();

	public static void add(Activity activity) {
		// The contains check keeps each activity in the list only once, however often add is
		// called.
		if (!activities.contains(activity))
			activities.add(activity);
	}

	/**
	 * 关闭并移除
	 */
	public static void finish(Activity activity) {
		activities.remove(activity);
		activity.finish();
	}

	/**
	 * 关闭全部，退出应用
	 */
	public static void stopAll() {
		// The loop runs over a copy, so any change to the list while finishing cannot break it.
		for (Activity activity : new ArrayList<>(activities))
			activity.finish();
		activities.clear();
	}
}
