/*
 * Banner image loader that casts each item to Banner and loads its getImage() value with Glide,
 * cross-fading into the view, using the application context.
 */
package com.jalmeren.volute.holder;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalmeren.volute.model.Banner;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {

	@Override
	public void displayImage(Context context, Object object, ImageView imageView) {
		Banner banner = (Banner) object;
		Glide.with(context.getApplicationContext()).load(banner.getImage()).crossFade().into(imageView);
	}
}
