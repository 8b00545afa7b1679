/*
 * Grid adapter that shows each FileInfo's local file through Glide with a loading placeholder and
 * centre crop, and reports taps to an optional OnSelectedListener. The list is held by reference,
 * so changes to it show after a notify. PhotoAdapter builds on getView here.
 */
package com.jalmeren.volute.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalmeren.volute.BaseApplication;
import com.jalmeren.volute.R;
import com.jalmeren.volute.inter.OnSelectedListener;
import com.jalmeren.volute.model.FileInfo;

import java.io.File;
import java.util.List;

/**
 * 相册照片网格
 */
public class AlbumAdapter extends BaseAdapter {
	protected Context context;
	protected List<FileInfo> list;
	private OnSelectedListener selectedListener;

	public AlbumAdapter(Context context, List<FileInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public FileInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as is; only a new one gets scale type and a height of a third
		// of BaseApplication.app().width.
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BaseApplication.app().width / 3));
		}
		Glide.with(context).load(new File(getItem(position).getPath())).placeholder(R.drawable.loading).centerCrop().into(image);
		// The click handler is attached when a cell is bound, so a listener set later only reaches
		// cells bound after that. Rebinding replaces the handler, so a recycled cell reports its
		// new position.
		if (selectedListener != null) {
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// -1 fills the first argument, since these cells carry no such value.
					selectedListener.onSelected(-1, position, getItem(position));
				}
			});
		}
		return image;
	}

	public void setOnSelectedListener(OnSelectedListener selectedListener) {
		this.selectedListener = selectedListener;
	}
}
