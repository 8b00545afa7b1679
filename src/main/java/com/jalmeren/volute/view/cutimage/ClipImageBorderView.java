/*
 * Draws the crop overlay: a translucent black mask over everything outside a clipWidth by
 * clipHeight rectangle centred in the view, then a 2 px white outline around that rectangle.
 */
package com.jalmeren.volute.view.cutimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 裁剪框：框外变暗，居中画出 width x height 的边框
 */
public class ClipImageBorderView extends View {
	private final int clipWidth, clipHeight;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ClipImageBorderView(Context context, int width, int height) {
		super(context);
		clipWidth = width;
		clipHeight = height;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Centring example: a 1080 x 1920 view with a 600 x 600 box gives left 240, top 660, right
		// 840 and bottom 1260.
		int left = (getWidth() - clipWidth) / 2, top = (getHeight() - clipHeight) / 2;
		int right = left + clipWidth, bottom = top + clipHeight;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xAA000000);
		// The top and bottom bands span the full width and the side bands only the rows between
		// top and bottom, so no pixel is darkened twice and the mask stays even.
		canvas.drawRect(0, 0, getWidth(), top, paint);
		canvas.drawRect(0, bottom, getWidth(), getHeight(), paint);
		canvas.drawRect(0, top, left, bottom, paint);
		canvas.drawRect(right, top, getWidth(), bottom, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2);
		canvas.drawRect(left, top, right, bottom, paint);
	}
}
