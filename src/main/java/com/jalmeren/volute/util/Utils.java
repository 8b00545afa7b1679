/*
 * Static helpers for activities: window setup, soft keyboard show and hide, one app-wide guard
 * against fast repeated taps, toasts, compact count text, network and clipboard access, a
 * two-button dialog and dimension lookup.
 */
package com.jalmeren.volute.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.jalmeren.volute.BaseApplication;

import java.util.Locale;

public class Utils {
	/**
	 * Minimum gap in milliseconds between two accepted clicks.
	 */
	private static final int FAST_CLICK_TIME = 500;
	/**
	 * Shared by all callers; 0 means no click accepted yet.
	 */
	private static long lastClickTime;

	public static void initWindow(Activity activity) {
		// Must be called before the activity sets its content view.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * 点击位置在获得焦点的输入框之外
	 */
	public static boolean isShouldHideInput(View v, MotionEvent event) {
		// Only an EditText can ask for hiding; the event's x and y are compared with the view's
		// window rectangle, and points on the edges count as inside.
		if (v instanceof EditText) {
			int[] location = {0, 0};
			v.getLocationInWindow(location);
			return event.getX() < location[0] || event.getX() > location[0] + v.getWidth()
					|| event.getY() < location[1] || event.getY() > location[1] + v.getHeight();
		}
		return false;
	}

	public static void hindInputWindow(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view is used only for its window token; flags 0 hide the keyboard unconditionally.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showInputWindow(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 两次点击间隔过短
	 */
	public static boolean isFastClick() {
		long now = SystemClock.elapsedRealtime();
		// Rejected clicks do not move lastClickTime: after a click accepted at 1000 ms, a tap at
		// 1300 is rejected and one at 1600 is accepted. elapsedRealtime does not jump when the
		// clock is changed.
		if (lastClickTime > 0 && now - lastClickTime < FAST_CLICK_TIME)
			return true;
		lastClickTime = now;
		return false;
	}

	public static void showTips(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showTips(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 一万及以上显示为“x.x万”
	 */
	public static String numberToString(int number) {
		if (number < 10000)
			return String.valueOf(number);
		// Integer division truncates to thousands before dividing by 10.0, so 12345 gives "1.2万"
		// and 19999 gives "1.9万"; Locale.US keeps the point as decimal separator.
		return String.format(Locale.US, "%.1f万", number / 1000 / 10.0);
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network means no connection.
		return info != null && info.isConnected();
	}

	public static void copy2Clipboard(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	/**
	 * 两个按钮的对话框，Runnable为null时只关闭
	 */
	public static void showDialog(Activity activity, String title, String content, String cancel,
								  final Runnable onCancel, String sure, final Runnable onSure) {
		// Each button closes the dialog and then runs its Runnable if it is not null.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(content)
				.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (onCancel != null)
							onCancel.run();
					}
				})
				.setPositiveButton(sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (onSure != null)
							onSure.run();
					}
				}).show();
	}

	public static int dimens(int resId) {
		// Resource dimension in whole pixels, converted for the device density by
		// getDimensionPixelSize.
		return BaseApplication.app().getResources().getDimensionPixelSize(resId);
	}
}
