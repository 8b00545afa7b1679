/*
 * Base activity that supplies a shared shell: a title bar with optional left and right buttons
 * above a content container that subclasses fill by calling setContent. setTitle picks which title
 * parts show and sets the unity flag, which makes the lifecycle, focus, configuration and key
 * callbacks forward to the UnityPlayer stored in BaseApplication. Touches outside a focused input
 * hide the soft keyboard, and back needs two presses within two seconds before App.stopAll runs.
 */
package com.jalmeren.volute;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.jalmeren.volute.util.FlymeUtils;
import com.jalmeren.volute.util.Logs;
import com.jalmeren.volute.util.Utils;

public class InterActivity extends FragmentActivity implements OnClickListener{
	protected Context context;

	protected LinearLayout title;		//标题栏
	protected LinearLayout content;		//主体内容
	protected TextView tv_title;
	protected RelativeLayout layout_title_left;
	protected RelativeLayout layout_title_right;
	protected ImageView iv_title_left;
	protected TextView tv_title_right;
	private View contentView;
	private int exitcount = 0;
	public boolean unity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlymeUtils.setStatusBar(this);					//魅族状态栏沉浸式
		Utils.initWindow(this);
		setContentView(R.layout.activity_inter);
		App.add(this);
		context = this;
		initView();
	}
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		setIntent(intent);
		// Rebinds views and click listeners after the intent is replaced; subclasses override
		// onNewIntent to refresh their own content.
		initView();
	}
	private void initView() {
		title = (LinearLayout) findViewById(R.id.title);
		content = (LinearLayout) findViewById(R.id.content);
		tv_title = (TextView)findViewById(R.id.tv_title);
		layout_title_left = (RelativeLayout)findViewById(R.id.layout_title_left);
		layout_title_right = (RelativeLayout)findViewById(R.id.layout_title_right);
		iv_title_left = (ImageView)findViewById(R.id.iv_title_left);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		layout_title_left.setOnClickListener(this);
		layout_title_right.setOnClickListener(this);
	}
	/**
	 * Inflates with no parent and adds the view to content at full width and height; must run
	 * after super.onCreate, since content is only found in initView.
	 */
	protected void setContent(int layoutResID){
		LayoutInflater inflater = (LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(layoutResID, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		content.addView(contentView, params);
	}

	/**
	 * Index 0 hides the whole bar, 1 shows it without side buttons, 2 left only, 3 right only, 4
	 * both; any other index leaves visibility as it was, while unity is set whatever the index.
	 */
	public void setTitle(int index,boolean unity){
		this.unity = unity;
		switch(index){
		case 0:
			title.setVisibility(View.GONE);
			break;
		case 1:
			title.setVisibility(View.VISIBLE);
			layout_title_left.setVisibility(View.GONE);
			layout_title_right.setVisibility(View.GONE);
			break;
		case 2:
			title.setVisibility(View.VISIBLE);
			layout_title_left.setVisibility(View.VISIBLE);
			layout_title_right.setVisibility(View.GONE);
			break;
		case 3:
			title.setVisibility(View.VISIBLE);
			layout_title_left.setVisibility(View.GONE);
			layout_title_right.setVisibility(View.VISIBLE);
			break;
		case 4:
			title.setVisibility(View.VISIBLE);
			layout_title_left.setVisibility(View.VISIBLE);
			layout_title_right.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Empty so subclasses decide what the title buttons do; the listeners are attached in
	 * initView.
	 */
	@Override
	public void onClick(View v) {
	}


	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);

		// When unity is true the player must already have been stored with setPlayer, because here
		// and in the callbacks below it is used without a check.
		if(unity) {
			Logs.e("onPause BaseApplication.app().getPlayer() = " + BaseApplication.app().getPlayer());
			BaseApplication.app().getPlayer().pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);

		if(unity) {
			Logs.e("onResume BaseApplication.app().getPlayer() = " + BaseApplication.app().getPlayer());
			BaseApplication.app().getPlayer().resume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if(unity) {
			BaseApplication.app().getPlayer().configurationChanged(newConfig);
		}
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if(unity){
			BaseApplication.app().getPlayer().windowFocusChanged(hasFocus);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		// Only ACTION_MULTIPLE key events go to the player; every other event follows normal
		// dispatch.
		if(unity) {
			// Handle all of the events that we want to deal with before
			// Unity has a chance to take it.
			switch (event.getAction()) {
				// Handle MULTIPLE keys here
				case KeyEvent.ACTION_MULTIPLE:
					return BaseApplication.app().getPlayer().onKeyMultiple(event.getKeyCode(),
							event.getRepeatCount(), event);

				default:
					break;
			}

			return super.dispatchKeyEvent(event);
		}else{
			return super.dispatchKeyEvent(event);
		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On finger down the focused view loses focus and the keyboard is hidden when
		// Utils.isShouldHideInput reports the tap is outside it; the event is still dispatched
		// normally.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (Utils.isShouldHideInput(v, ev)) {
				v.clearFocus();
				Utils.hindInputWindow(this, v);
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}
	@Override
	public void onBackPressed() {
		// First press shows the exit hint and starts a thread that resets the counter after 2000
		// ms; a second press inside that window calls App.stopAll. An interrupted sleep resets the
		// counter at once.
		if(exitcount == 0){
			exitcount++;
			Logs.Toast(InterActivity.this, getResources().getString(R.string.exit_alert), Toast.LENGTH_SHORT);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
					}
					exitcount = 0;
				}
			}).start();
		}else{
			App.stopAll();
		}
	}

}
