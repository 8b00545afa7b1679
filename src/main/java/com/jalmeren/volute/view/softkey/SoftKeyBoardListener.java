/*
 * Reports soft keyboard changes by comparing the window's visible frame height on each global
 * layout of the decor view.
 */
package com.jalmeren.volute.view.softkey;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘的弹出和收起
 */
public class SoftKeyBoardListener {
	private final View rootView;
	private int visibleHeight;
	private OnSoftKeyBoardChangeListener listener;

	private SoftKeyBoardListener(Activity activity) {
		rootView = activity.getWindow().getDecorView();
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				rootView.getWindowVisibleDisplayFrame(r);
				int height = r.height();
				// The first callback only records a baseline, so listener, which is assigned after
				// construction, is not needed then. Later changes of 200 px or less are ignored
				// and leave the baseline alone. Larger ones are reported as the difference and
				// become the new baseline: for example, a drop from 1800 to 1100 calls
				// keyBoardShow(700).
				if (visibleHeight == 0) {
					visibleHeight = height;
				} else if (visibleHeight - height > 200) {
					listener.keyBoardShow(visibleHeight - height);
					visibleHeight = height;
				} else if (height - visibleHeight > 200) {
					listener.keyBoardHide(height - visibleHeight);
					visibleHeight = height;
				}
			}
		});
	}

	public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
		new SoftKeyBoardListener(activity).listener = listener;
	}

	public interface OnSoftKeyBoardChangeListener {
		void keyBoardShow(int height);

		void keyBoardHide(int height);
	}
}
