/*
 * Adapter for a grid of drawable resource ids, one fit-centred icon 150 px tall per entry; getItem
 * returns the resource id itself.
 */
package com.jalmeren.volute.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * 分享平台图标
 */
public class ShareAdapter extends BaseAdapter {
	private Context context;
	private Integer[] icons;

	public ShareAdapter(Context context, Integer[] icons) {
		this.context = context;
		this.icons = icons;
	}

	@Override
	public int getCount() {
		return icons.length;
	}

	@Override
	public Integer getItem(int position) {
		return icons[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled icon keeps its size and scale type; only the image is set again below.
		ImageView icon = (ImageView) convertView;
		if (icon == null) {
			icon = new ImageView(context);
			icon.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
			icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		icon.setImageResource(icons[position]);
		return icon;
	}
}
