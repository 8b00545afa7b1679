package com.jalmeren.volute.inter;

import com.jalmeren.volute.model.FileInfo;

/**
 * Selection callback giving the position, a status value and the item.
 */
public interface OnSelectedListener {
	/**
	 * item点击
	 */
	public void onSelected(int position, int status, FileInfo info);
}
