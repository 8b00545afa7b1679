/*
 * Builds toasts whose view is a bare TextView with white text on the theme colour and 30 px side
 * and 20 px top and bottom padding, in place of the platform's default toast layout; makeText is
 * the factory to call.
 */
package com.jalmeren.volute.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmeren.volute.R;

/**
 * 可调整位置的提示
 */
public class TipsToast extends Toast {

	public TipsToast(Context context) {
		super(context);
	}

	public static TipsToast makeText(Context context, CharSequence text, int duration) {
		TipsToast toast = new TipsToast(context);
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setBackgroundResource(R.color.theme);
		view.setPadding(30, 20, 30, 20);
		toast.setView(view);
		toast.setDuration(duration);
		return toast;
	}
}
