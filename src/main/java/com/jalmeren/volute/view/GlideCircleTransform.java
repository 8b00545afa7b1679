/*
 * Glide transformation that crops the source to its centred square, paints it as a circle into a
 * pooled or new bitmap, and strokes a border around it. The output size comes from the source, not
 * from outWidth and outHeight. getId keys Glide's cache on both border values.
 */
package com.jalmeren.volute.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide圆形图片，带边框
 */
public class GlideCircleTransform extends BitmapTransformation {
	private final float borderWidth;
	private final int borderColor;

	public GlideCircleTransform(Context context, int borderWidth, int borderColor) {
		super(context);
		// Given in dp and stored in pixels, e.g. 2 at density 3 gives 6 px.
		this.borderWidth = borderWidth * context.getResources().getDisplayMetrics().density;
		this.borderColor = borderColor;
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
		int size = Math.min(source.getWidth(), source.getHeight());
		// Offsets centre the square, e.g. a 400x300 source gives size 300 and a crop starting at x
		// 50, y 0.
		Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
		// A pooled bitmap of the right size is reused when Glide has one; otherwise a new one is
		// made.
		Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
		if (result == null)
			result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The shader maps the square onto the result from the origin, so the circle shows its
		// centre.
		paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		float r = size / 2f;
		canvas.drawCircle(r, r, r, paint);
		Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
		border.setStyle(Paint.Style.STROKE);
		border.setColor(borderColor);
		border.setStrokeWidth(borderWidth);
		// The radius drops by half the stroke so the border lies inside the bitmap, e.g. size 300
		// and 6 px stroke give radius 147, drawn from 144 to 150.
		canvas.drawCircle(r, r, r - borderWidth / 2, border);
		return result;
	}

	@Override
	public String getId() {
		// Width and colour are in the id so transforms with different borders do not share cached
		// results.
		return getClass().getName() + borderWidth + borderColor;
	}
}
