/*
 * Callback overloaded to deliver either one FileInfo or a list of them.
 */
package com.jalmeren.volute.inter;

import com.jalmeren.volute.model.FileInfo;

import java.util.List;

public interface OnDataListener {
	public void OnData(FileInfo info);
	public void OnData(List<FileInfo> list);
}
