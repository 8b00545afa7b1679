/*
 * Callback with a single no-argument method, onCamera, returning nothing.
 */
package com.jalmeren.volute.inter;

public interface OnCameraListener {
	public void onCamera();
}
