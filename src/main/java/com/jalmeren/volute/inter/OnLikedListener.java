/*
 * Two callbacks on a position and its FileInfo, where onUpdate also carries a type string.
 */
package com.jalmeren.volute.inter;

import com.jalmeren.volute.model.FileInfo;

public interface OnLikedListener {
	/**
	 * item点击
	 */
	public void onLiked(int position, FileInfo info);

    /**
     * 请求更新
     */
    public void onUpdate(String type, int position, FileInfo info);
}
