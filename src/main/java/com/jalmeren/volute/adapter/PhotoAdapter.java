/*
 * Same grid as AlbumAdapter, but a checked item gets 12 px padding over the theme colour, which
 * shows as a border around the image. The two-argument notifyDataSetChanged rebinds a single
 * visible cell in place instead of the whole grid.
 */
package com.jalmeren.volute.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.jalmeren.volute.R;
import com.jalmeren.volute.model.FileInfo;

import java.util.List;

/**
 * 全景照片网格，选中的照片带主题色边框
 */
public class PhotoAdapter extends AlbumAdapter {

	public PhotoAdapter(Context context, List<FileInfo> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Padding and background are set both ways, because a recycled cell may still carry the
		// checked look.
		int padding = getItem(position).isChecked() ? 12 : 0;
		view.setPadding(padding, padding, padding, padding);
		view.setBackgroundResource(getItem(position).isChecked() ? R.color.theme : android.R.color.transparent);
		return view;
	}

	/**
	 * 只刷新一格
	 */
	public void notifyDataSetChanged(GridView gridView, int position) {
		// Child index is the adapter position minus the first visible one; a cell off screen gives
		// null and is skipped, as it is bound again when it scrolls in.
		View view = gridView.getChildAt(position - gridView.getFirstVisiblePosition());
		if (view != null)
			getView(position, view, gridView);
	}
}
