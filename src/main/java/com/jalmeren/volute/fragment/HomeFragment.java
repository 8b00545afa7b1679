/*
 * Home screen with a banner carousel and two paged feeds, world and hot, only one of which is
 * visible at a time. Each Feed wraps a RefreshListView, loads pages through HttpUtils and posts
 * results through the shared handler before touching its list. A visibility calculator picks out
 * the most visible row when a list scrolls or is shown again. Likes, item updates and new works
 * from the BusUtils listeners change the feed lists and refresh the adapters.
 */
package com.jalmeren.volute.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.jalmeren.volute.BaseApplication;
import com.jalmeren.volute.R;
import com.jalmeren.volute.activity.BannerActivity;
import com.jalmeren.volute.activity.DetailsActivity;
import com.jalmeren.volute.adapter.HotplayAdapter;
import com.jalmeren.volute.adapter.WorldAdapter;
import com.jalmeren.volute.holder.GlideImageLoader;
import com.jalmeren.volute.inter.OnDataListener;
import com.jalmeren.volute.inter.OnHomeListener;
import com.jalmeren.volute.inter.OnSelectedListener;
import com.jalmeren.volute.model.FileInfo;
import com.jalmeren.volute.util.BusUtils;
import com.jalmeren.volute.util.HttpUtils;
import com.jalmeren.volute.util.JsonUtil;
import com.jalmeren.volute.util.Utils;
import com.jalmeren.volute.view.widget.RefreshListView;
import com.jalmeren.volute.view.widget.RefreshListViewListener;
import com.waynell.videolist.visibility.calculator.ListItemsVisibilityCalculator;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页：广告轮播，广场和热播两个列表
 */
public class HomeFragment extends Fragment implements View.OnClickListener, OnHomeListener, OnDataListener {
	private Context context;
	/**
	 * Bound to the looper of the thread that creates the fragment; load callbacks are posted
	 * through it before list and view changes.
	 */
	private Handler handler = new Handler();
	private TextView tv_world, tv_hot;
	private Feed world, hot;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		View view = inflater.inflate(R.layout.fragment_home, container, false);

		Banner banner = (Banner) view.findViewById(R.id.banner);
		banner.setImageLoader(new GlideImageLoader()).setImages(BaseApplication.banner)
				.setOnBannerListener(new Banner.OnBannerListener() {
					@Override
					public void OnBannerClick(int position) {
						Intent intent = new Intent(context, BannerActivity.class);
						// position indexes BaseApplication.banner, the same list given to
						// setImages, so a tap opens the html of the image shown.
						intent.putExtra("html", BaseApplication.banner.get(position).getHtml());
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
					}
				}).start();

		tv_world = (TextView) view.findViewById(R.id.tv_world);
		tv_hot = (TextView) view.findViewById(R.id.tv_hot);
		tv_world.setOnClickListener(this);
		tv_hot.setOnClickListener(this);

		RefreshListView lv_world = (RefreshListView) view.findViewById(R.id.lv_world);
		RefreshListView lv_hot = (RefreshListView) view.findViewById(R.id.lv_hot);
		// Each adapter gets the feed's own list object, so items added to feed.list show after
		// notifyDataSetChanged. setAdapter must come before showList and onRefresh, which use the
		// adapter and calculator.
		world = new Feed("world", lv_world);
		WorldAdapter worldAdapter = new WorldAdapter(context, world.list);
		worldAdapter.setListView(lv_world);
		worldAdapter.setOnSelectedListener(world);
		worldAdapter.setOnHomeListener(this);
		world.setAdapter(worldAdapter, new ListItemsVisibilityCalculator(lv_world, worldAdapter));

		hot = new Feed("hot", lv_hot);
		HotplayAdapter hotAdapter = new HotplayAdapter(context, hot.list);
		hotAdapter.setListView(lv_hot);
		hotAdapter.setOnSelectedListener(hot);
		hotAdapter.setOnHomeListener(this);
		hot.setAdapter(hotAdapter, new ListItemsVisibilityCalculator(lv_hot, hotAdapter));

		BusUtils.get().setOnHomeListener(this);
		BusUtils.get().setOnDataListener(this);

		// World is shown first, and both feeds request page 1 at once.
		showList(world, hot);
		world.onRefresh();
		hot.onRefresh();
		return view;
	}

	@Override
	public void onClick(View v) {
		if (Utils.isFastClick())
			return;
		if (v.getId() == R.id.tv_world)
			showList(world, hot);
		else if (v.getId() == R.id.tv_hot)
			showList(hot, world);
	}

	/**
	 * Only the shown list stays visible, and onScroll ignores invisible lists, so the hidden feed
	 * does not drive its calculator.
	 */
	private void showList(Feed show, Feed hide) {
		show.listView.setVisibility(View.VISIBLE);
		hide.listView.setVisibility(View.GONE);
		tv_world.setSelected(show == world);
		tv_hot.setSelected(show == hot);
		show.showAgain();
	}

	@Override
	public void onLiked(int position, final FileInfo info) {
		// An item already liked sends no request; the flag and count change only after the server
		// reports error_code 0.
		if (info.isLiked())
			return;
		HttpUtils.http().sendLiked(info.getImgId(), new HttpUtils.XCallBack() {
			@Override
			public void onResponse(String result) {
				Map<String, Object> map = JsonUtil.toMap_msg(result);
				if ((Integer) map.get("error_code") == 0) {
					Utils.showTips(context, R.string.like_success);
					info.setIsLiked(true);
					info.setLikes(info.getLikes() + 1);
					// Both adapters are refreshed because the liked item may be shown in either
					// list.
					world.adapter.notifyDataSetChanged();
					hot.adapter.notifyDataSetChanged();
				} else {
					Utils.showTips(context, R.string.like_fail);
				}
			}

			@Override
			public void onError(String msg) {
				Utils.showTips(context, R.string.like_fail);
			}
		});
	}

	@Override
	public void onUpdate(String type, int position, FileInfo info) {
		// type matches the "from" value a Feed puts in the DetailsActivity intent, so position
		// refers to that feed's list.
		if ("world".equals(type))
			world.setItem(position, info);
		else if ("hot".equals(type))
			hot.setItem(position, info);
	}

	@Override
	public void OnData(FileInfo info) {
		// New works are added to the top of the world feed only.
		world.list.add(0, info);
		world.adapter.notifyDataSetChanged();
	}

	@Override
	public void OnData(List<FileInfo> list) {
		world.list.addAll(0, list);
		world.adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(context, HomeFragment.class.getName());
		// Resuming makes both feeds pick their most visible row again.
		world.showAgain();
		hot.showAgain();
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(context, HomeFragment.class.getName());
	}

	/**
	 * 一个列表：分页加载、刷新、滚动时激活最显眼的一行、点击打开详情
	 */
	private class Feed implements RefreshListViewListener, AbsListView.OnScrollListener, OnSelectedListener {
		/**
		 * "world" or "hot"; picks the endpoint in load and is passed to DetailsActivity.
		 */
		private final String from;
		private final RefreshListView listView;
		private final List<FileInfo> list = new ArrayList<>();
		private BaseAdapter adapter;
		private ListItemsVisibilityCalculator calculator;
		/**
		 * Last page whose result was accepted; load-more asks for page + 1.
		 */
		private int page = 1;

		Feed(String from, RefreshListView listView) {
			this.from = from;
			this.listView = listView;
			listView.setRefreshEnable(true);
			listView.setLoadMoreEnable(true);
			listView.setOnRefreshListViewListener(this);
			listView.setOnScrollListener(this);
		}

		void setAdapter(BaseAdapter adapter, ListItemsVisibilityCalculator calculator) {
			this.adapter = adapter;
			this.calculator = calculator;
			listView.setAdapter(adapter);
		}

		/**
		 * 再次显示或刷新后，下一次布局重新激活最显眼的一行，把播放器移回来
		 */
		void showAgain() {
			// Calculator reset first, then requestLayout, so the next layout pass chooses the row
			// again.
			calculator.activateAgain();
			listView.requestLayout();
		}

		void setItem(int position, FileInfo info) {
			// Positions beyond the list, e.g. after a refresh shortened it, are ignored.
			if (position < list.size()) {
				list.set(position, info);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onRefresh() {
			// Refresh always starts over from page 1.
			load(1);
		}

		@Override
		public void onLoad() {
			load(page + 1);
		}

		/**
		 * The page parameter shadows the field; the field changes only in loaded, after a reply.
		 */
		private void load(final int page) {
			HttpUtils.XDataCallBack callBack = new HttpUtils.XDataCallBack() {
				@Override
				public void onSuccess(final int code, final List<FileInfo> data) {
					// Results are posted to the handler so the list and views change on its
					// thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							loaded(page, code, data);
						}
					});
				}

				@Override
				public void onError(String msg) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// On error both indicators stop and page is left as it was, so the
							// next load-more asks for the same page again.
							listView.stopRefresh();
							listView.stopLoadMore();
						}
					});
				}
			};
			if ("world".equals(from))
				HttpUtils.http().getWorldList(page, callBack);
			else
				HttpUtils.http().getHotplayList(page, callBack);
		}

		private void loaded(int page, int code, List<FileInfo> data) {
			// Page 1 replaces the list: it is cleared first, the row choice reset, and load-more
			// re-enabled after an earlier end of data.
			if (page <= 1) {
				list.clear();
				showAgain();
				listView.stopRefresh();
				listView.setLoadMoreEnable(true);
			}
			list.addAll(data);
			adapter.notifyDataSetChanged();
			// Code 1 on a later page ends paging: the data is still added, but page is not moved,
			// e.g. page 3 with code 1 leaves page at 2. On page 1, code 1 is handled like any
			// other.
			if (code == 1 && page > 1) {
				listView.stopLoadMoreForNoDatas();
			} else {
				this.page = page;
				listView.stopLoadMore();
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Only the visible list drives the calculator; scroll events from the hidden list are
			// ignored.
			if (view.getVisibility() == View.VISIBLE)
				calculator.onScrolled();
		}

		@Override
		public void onSelected(int activeid, int position, FileInfo info) {
			// The feed name, activeid, position and the FileInfo itself travel to DetailsActivity
			// as extras.
			Intent intent = new Intent(context, DetailsActivity.class);
			intent.putExtra("from", from);
			intent.putExtra("activeid", activeid);
			intent.putExtra("position", position);
			intent.putExtra("FileInfo", info);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
		}
	}
}
