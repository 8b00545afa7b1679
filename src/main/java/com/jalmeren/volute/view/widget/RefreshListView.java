/*
 * A ListView that asks its listener to refresh when a downward drag of more than PULL_DISTANCE
 * ends with the list at its top, and to load more when scrolling reaches the last row. The flags
 * refreshing, loading and noMore block repeat requests until the caller ends them with
 * stopRefresh, stopLoadMore or stopLoadMoreForNoDatas, and the footer shows the load state.
 */
package com.jalmeren.volute.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新、滑到底部加载更多的ListView
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
	private static final int PULL_DISTANCE = 150;

	private RefreshFooter footer;
	private RefreshListViewListener listener;
	private OnScrollListener scrollListener;
	private boolean refreshEnable, loadMoreEnable;
	private boolean refreshing, loading, noMore;
	/**
	 * -1 means no down position was recorded, so an up that had no matching down never triggers a
	 * refresh.
	 */
	private float downY = -1;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = new RefreshFooter(context);
		addFooterView(footer, null, false);
		// The list registers itself through super, because the overridden setOnScrollListener only
		// stores an outside listener; onScroll and onScrollStateChanged forward each event to that
		// listener.
		super.setOnScrollListener(this);
	}

	public void setRefreshEnable(boolean enable) {
		refreshEnable = enable;
	}

	/**
	 * 重新打开加载更多，也清除“没有更多”
	 */
	public void setLoadMoreEnable(boolean enable) {
		loadMoreEnable = enable;
		noMore = false;
		footer.setFooterState(RefreshFooter.PULL_TO_LOAD_MORE);
	}

	public void setOnRefreshListViewListener(RefreshListViewListener listener) {
		this.listener = listener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	public void stopRefresh() {
		refreshing = false;
	}

	public void stopLoadMore() {
		loading = false;
		footer.setFooterState(RefreshFooter.PULL_TO_LOAD_MORE);
	}

	public void stopLoadMoreForNoDatas() {
		loading = false;
		noMore = true;
		footer.setFooterState(RefreshFooter.HAS_NO_MORE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				// At top means the first row is visible and not scrolled above the list's top
				// edge; an empty list counts as at top.
				boolean atTop = getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
				if (downY >= 0 && ev.getRawY() - downY > PULL_DISTANCE && atTop && refreshEnable && !refreshing
						&& listener != null) {
					refreshing = true;
					listener.onRefresh();
				}
				downY = -1;
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null)
			scrollListener.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null)
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// Headers and footers count in totalItemCount, so a list that holds only its footer (total
		// 1, footer count 1) is not at the bottom and does not load.
		boolean atBottom = totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount;
		if (atBottom && loadMoreEnable && !loading && !noMore && !refreshing && listener != null) {
			loading = true;
			footer.setFooterState(RefreshFooter.LOADING_DATA);
			listener.onLoad();
		}
	}
}
