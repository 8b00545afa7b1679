/*
 * Base for fragments that build their view in init(): onCreateView stores the inflater and
 * container, calls init(), and returns whatever view init() inflated through setContentView.
 * setContentView must therefore be called inside init(), because the inflater is only stored just
 * before it and the returned contentView stays null otherwise. findViewById searches that inflated
 * view.
 */
package com.jalmeren.volute;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 登录、注册页面的基类：子类在init()里设置布局和控件
 */
public abstract class BaseFragment extends Fragment {
	/**
	 * Host activity, taken in onCreateView before init() runs, so subclasses can use it there.
	 */
	protected Activity parent;
	private LayoutInflater inflater;
	private ViewGroup container;
	private View contentView;

	protected abstract void init();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		this.container = container;
		parent = getActivity();
		init();
		return contentView;
	}

	protected void setContentView(int layoutResID) {
		contentView = inflater.inflate(layoutResID, container, false);
	}

	protected View findViewById(int id) {
		return contentView.findViewById(id);
	}

	/**
	 * 返回键，返回true表示已处理
	 */
	public boolean onKeyBackDown() {
		// Subclasses override this to consume the back key; the default reports it as not handled.
		return false;
	}

	/**
	 * 在R.id.container中用动画切换两个页面
	 */
	protected void removeFragmentWithAnim(BaseFragment from, BaseFragment to) {
		// commitAllowingStateLoss lets the swap run even after the activity saved its state, at
		// the cost of the change not being restored with it.
		getFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.push_bottom_in, R.anim.push_top_out)
				.remove(from)
				.add(R.id.container, to)
				.commitAllowingStateLoss();
	}

	protected void startActivity(Class<?> cls) {
		startActivity(new Intent(getActivity(), cls));
	}
}
