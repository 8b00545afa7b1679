/*
 * Stacks a zoomable image view and a crop-border view built with the same width and height, and
 * passes cropping to the image view.
 */
package com.jalmeren.volute.view.cutimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * @ClassName: ClipImageLayout
 * @Description: 图像裁剪
 */
public class ClipImageLayout extends RelativeLayout {

	private ClipZoomImageView mZoomImageView;
	private ClipImageBorderView mClipImageView;
	private Context context;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void setImage(Bitmap bitmap, int width, int height) {
		mZoomImageView = new ClipZoomImageView(context, width, height);
		mClipImageView = new ClipImageBorderView(context, width, height);

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		mZoomImageView.setImageBitmap(bitmap);

		// The image view is added first, so the border view added next is drawn on top of it.
		this.addView(mZoomImageView, lp);
		this.addView(mClipImageView, lp);
	}

	/**
	 * Needs setImage to have run first; otherwise mZoomImageView is null.
	 */
	public void setBitmap(Bitmap bitmap) {
		mZoomImageView.setImageBitmap(bitmap);
		this.invalidate();
	}

	/**
	 * 裁剪图片
	 */
	public Bitmap clip() {
		return mZoomImageView.clip();
	}

}
