/*
 * Shows a bitmap under a centred clipWidth by clipHeight crop box and lets the user drag and pinch
 * it. One Matrix holds the whole transform: fit sets it first, then the scale listener and
 * single-finger drags change it, and clip reuses it to render the box's contents. fit needs both a
 * bitmap and a laid-out size, so it is tried from setImageBitmap and from onLayout, and whichever
 * comes last does the work.
 */
package com.jalmeren.volute.view.cutimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可拖动、缩放的图片，裁剪框为居中的 width x height
 */
public class ClipZoomImageView extends ImageView {
	private final int clipWidth, clipHeight;
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private Bitmap bitmap;
	/**
	 * Set once fit has run for the current bitmap, so that later layout passes keep the user's pan
	 * and zoom; setImageBitmap clears it again.
	 */
	private boolean fitted;
	private float lastX, lastY;

	public ClipZoomImageView(Context context, int width, int height) {
		super(context);
		clipWidth = width;
		clipHeight = height;
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		bitmap = bm;
		fitted = false;
		super.setImageBitmap(bm);
		fit();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fit();
	}

	/**
	 * 图片缩放到刚好盖住裁剪框并居中
	 */
	private void fit() {
		if (fitted || bitmap == null || getWidth() == 0)
			return;
		// Takes the larger of the two ratios so the scaled image covers the whole box: a 1000 x
		// 500 bitmap and a 600 x 600 box give max(0.6, 1.2) = 1.2, which makes a 1200 x 600 image.
		float scale = Math.max(clipWidth / (float) bitmap.getWidth(), clipHeight / (float) bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
		setImageMatrix(matrix);
		fitted = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (event.getPointerCount() == 1) {
			if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				// lastX and lastY are taken on every one-pointer event, including the down, so the
				// first move is measured from where the finger landed.
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				setImageMatrix(matrix);
			}
			lastX = event.getX();
			lastY = event.getY();
		}
		return true;
	}

	/**
	 * 裁剪框内的图片
	 */
	public Bitmap clip() {
		Bitmap out = Bitmap.createBitmap(clipWidth, clipHeight, Bitmap.Config.ARGB_8888);
		Matrix m = new Matrix(matrix);
		// Shifts a copy of the transform by the box's offset in the view, so the box's top-left
		// corner lands at the output bitmap's origin; the view's own matrix is left unchanged.
		m.postTranslate(-(getWidth() - clipWidth) / 2f, -(getHeight() - clipHeight) / 2f);
		new Canvas(out).drawBitmap(bitmap, m, new Paint(Paint.FILTER_BITMAP_FLAG));
		return out;
	}
}
