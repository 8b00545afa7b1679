/*
 * Screen that shows one banner image: the path in the "html" extra is loaded by Glide into the
 * content view with a 100 ms cross-fade. The title button and the back key both finish it with a
 * slide-out animation, and a new intent reloads the image from its extra.
 */
package com.jalmeren.volute.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalmeren.volute.App;
import com.jalmeren.volute.BaseApplication;
import com.jalmeren.volute.InterActivity;
import com.jalmeren.volute.R;
import com.jalmeren.volute.util.Utils;

public class BannerActivity extends InterActivity {

	private ImageView iv_content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(2,false);
		setContent(R.layout.activity_banner);
		App.add(this);

		iv_content = (ImageView)findViewById(R.id.iv_content);
		tv_title.setText(R.string.banner);
		init();
	}
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		init();
	}
	private void init() {
		String path = getIntent().getStringExtra("html");
		// Uses the application context, so the load is tied to the app's lifetime rather than this
		// activity's.
		Glide.with(BaseApplication.app().getApplicationContext()).load(path).crossFade(100).into(iv_content);
	}
	
	@Override
	public void onClick(View v) {
		if(!Utils.isFastClick()) {
			switch (v.getId()) {
				case R.id.layout_title_left:
					back();
					break;
			}
		}
	}
	private void back(){
		App.finish(this);
		overridePendingTransition(R.anim.push_top_in, R.anim.push_bottom_out);
	}

	@Override
	public void onBackPressed() {
		back();
	}
}
