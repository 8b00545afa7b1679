package com.jalmeren.volute.inter;

import com.jalmeren.volute.model.FileInfo;

/**
 * Selection callback giving the position of the row that holds the player (-1 for none), the
 * position of the selected item and the item.
 */
public interface OnSelectedListener {
	/**
	 * item点击
	 */
	public void onSelected(int activeid, int position, FileInfo info);
}
