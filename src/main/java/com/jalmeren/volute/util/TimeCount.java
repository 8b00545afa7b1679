/*
 * CountDownTimer that passes each tick and the finish to an optional listener; events that fire
 * while no listener is set are lost.
 */
package com.jalmeren.volute.util;

import android.os.CountDownTimer;

/**
 * 倒计时，把计时交给监听者
 */
public class TimeCount extends CountDownTimer {
	private OnTimeCountListener listener;

	/**
	 * Both arguments are in milliseconds, as CountDownTimer expects.
	 */
	public TimeCount(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	public void setOnTimeCountListener(OnTimeCountListener listener) {
		this.listener = listener;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (listener != null)
			listener.onTick(millisUntilFinished);
	}

	@Override
	public void onFinish() {
		if (listener != null)
			listener.onFinish();
	}

	public interface OnTimeCountListener {
		void onTick(long millisUntilFinished);

		void onFinish();
	}
}
