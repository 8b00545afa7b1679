/*
 * Keeps one process-wide instance holding a single listener for each of five interfaces, so one
 * activity, fragment or view can register a callback and another can fetch and call it. get
 * creates the instance on first use. Each setter replaces the listener set before it, and each
 * getter returns null until its listener is set. Nothing here calls the listeners; callers fetch
 * them and must check for null.
 */
package com.jalmeren.volute.util;

import com.jalmeren.volute.inter.OnCameraListener;
import com.jalmeren.volute.inter.OnDataListener;
import com.jalmeren.volute.inter.OnHomeListener;
import com.jalmeren.volute.inter.OnLikedListener;
import com.jalmeren.volute.inter.OnViewListener;

/**
 * activity, fragment, view之间传值
 */
public class BusUtils {
	private static BusUtils instance = null;
	
	private BusUtils() {}
	
	public static BusUtils get() {
		if (instance == null) {
			synchronized (BusUtils.class) {
				// The second null check inside the lock stops two threads that both saw null
				// outside it from each building an instance.
				if (instance == null) {
					instance = new BusUtils();
				}
			}
		}
		return instance;
	}
	
	
	/**
	 * Setters and getters are unsynchronized plain field access; the last value set is the one
	 * returned.
	 */
	private OnViewListener mOnViewListener;
	public void setOnViewListener(OnViewListener onViewListener) {
		this.mOnViewListener = onViewListener;
	}
	public OnViewListener getOnViewListener() {
		return mOnViewListener;
	}
	
	
	private OnDataListener mOnDataListener;
	public void setOnDataListener(OnDataListener onDataListener) {
		this.mOnDataListener = onDataListener;
	}
	public OnDataListener getOnDataListener() {
		return mOnDataListener;
	}
	
	
	private OnHomeListener mOnHomeListener;
	public void setOnHomeListener(OnHomeListener onHomeListener) {
		this.mOnHomeListener = onHomeListener;
	}
	public OnHomeListener getOnHomeListener() {
		return mOnHomeListener;
	}
	
	
	private OnLikedListener mOnLikedListener;
	public void setOnLikedListener(OnLikedListener onLikedListener) {
		this.mOnLikedListener = onLikedListener;
	}
	public OnLikedListener getOnLikedListener() {
		return mOnLikedListener;
	}
	
	
	private OnCameraListener mOnCameraListener;
	public void setOnCameraListener(OnCameraListener onCameraListener) {
		this.mOnCameraListener = onCameraListener;
	}
	public OnCameraListener getOnCameraListener() {
		return mOnCameraListener;
	}
}
