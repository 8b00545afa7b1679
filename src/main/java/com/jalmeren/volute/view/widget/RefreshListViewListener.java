/*
 * Declares two no-argument callbacks, onRefresh and onLoad, that implementers supply.
 */
package com.jalmeren.volute.view.widget;

public interface RefreshListViewListener {
	public void onRefresh();
	public void onLoad();
}
