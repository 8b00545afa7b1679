/*
 * Dialog in loadingDialogStyle whose only content is an image whose background is an animation,
 * started as soon as the dialog is built.
 */
package com.jalmeren.volute.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.jalmeren.volute.R;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.loadingDialogStyle);
		ImageView loading = new ImageView(context);
		// The background is cast to AnimationDrawable below, so anim_loading must inflate to one.
		loading.setBackgroundResource(R.drawable.anim_loading);
		setContentView(loading);
		((AnimationDrawable) loading.getBackground()).start();
	}
}
