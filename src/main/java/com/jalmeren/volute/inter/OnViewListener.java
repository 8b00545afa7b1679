/*
 * Single callback that passes an item position to OnView.
 */
package com.jalmeren.volute.inter;

public interface OnViewListener {
	public void OnView(int position);
}
