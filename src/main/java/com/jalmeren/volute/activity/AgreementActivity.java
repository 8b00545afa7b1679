/*
 * Shows the agreement text in a padded scroll view under the title bar and registers itself with
 * App; the title's left button and the back key both leave through App.finish with a slide
 * animation.
 */
package com.jalmeren.volute.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalmeren.volute.App;
import com.jalmeren.volute.InterActivity;
import com.jalmeren.volute.R;
import com.jalmeren.volute.util.Utils;

/**
 * 用户协议
 */
public class AgreementActivity extends InterActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(2, false);
		App.add(this);
		tv_title.setText(R.string.agreement_title);

		TextView text = new TextView(context);
		text.setText(R.string.agreement);
		text.setPadding(40, 40, 40, 40);
		ScrollView scroll = new ScrollView(context);
		scroll.addView(text);
		content.addView(scroll);
	}

	@Override
	public void onClick(View v) {
		// isFastClick shares one timestamp across the app, so a tap within 500 ms of the last
		// accepted one is ignored.
		if (!Utils.isFastClick() && v.getId() == R.id.layout_title_left)
			back();
	}

	private void back() {
		App.finish(this);
		// Set right after finish, so this pair replaces the default exit animation.
		overridePendingTransition(R.anim.push_top_in, R.anim.push_bottom_out);
	}

	@Override
	public void onBackPressed() {
		// The back key goes through the same path without calling super, so the activity also
		// leaves App's list.
		back();
	}
}
