/*
 * Collects a feedback message and an optional contact from two text fields, checks them, and sends
 * them through HttpUtils when the title bar's right button is tapped. Every result is shown as a
 * TipsToast placed above the bottom edge by toastBottom, which onWindowFocusChanged measures the
 * first time the window gains focus. Back, from the title bar or the hardware key, closes at once
 * only when the message is blank; otherwise it first asks for confirmation. An EditChangedListener
 * on each field shows its label only while that field holds text.
 */
package com.jalmeren.volute.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmeren.volute.App;
import com.jalmeren.volute.InterActivity;
import com.jalmeren.volute.R;
import com.jalmeren.volute.util.HttpUtils;
import com.jalmeren.volute.util.JsonUtil;
import com.jalmeren.volute.util.Logs;
import com.jalmeren.volute.util.Utils;
import com.jalmeren.volute.view.TipsToast;

import java.util.Map;

/**
 * 意见反馈
 */
public class FeedbackActivity extends InterActivity {

	/**
	 * Each label in tv_advice and tv_contact is visible only while its matching field is
	 * non-empty, which EditChangedListener enforces.
	 */
	private EditText etAdvice, etContact;
	private TextView tv_advice, tv_contact;
	/**
	 * Zero means not measured yet, and toasts shown before measuring sit with no offset; once set,
	 * it is the y offset that showTips uses with bottom gravity.
	 */
	private int toastBottom = 0;
	private LinearLayout parent;
	private RelativeLayout rl_copy_key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(4, false);
		setContent(R.layout.activity_feedback);
		App.add(this);
		tv_title.setText(R.string.user_feedback);
		tv_title_right.setText(R.string.submit);
		rl_copy_key = (RelativeLayout) findViewById(R.id.rl_copy_key);
		rl_copy_key.setOnClickListener(this);

		etAdvice = (EditText) findViewById(R.id.et_advice);
		etContact = (EditText) findViewById(R.id.et_contact);
		tv_advice = (TextView) findViewById(R.id.tv_advice);
		tv_contact = (TextView) findViewById(R.id.tv_contact);

		// Focus is cleared here and then taken by parent below, so neither field starts out
		// focused.
		etAdvice.clearFocus();
		etContact.clearFocus();

		etAdvice.addTextChangedListener(new EditChangedListener(etAdvice,tv_advice));
		etContact.addTextChangedListener(new EditChangedListener(etContact,tv_contact));

		parent = (LinearLayout) findViewById(R.id.parent);
		parent.setFocusable(true);
		parent.setFocusableInTouchMode(true);
		parent.requestFocus();
		// Touches that reach the background move focus back to parent and away from the fields;
		// returning false leaves the event unconsumed.
		parent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				parent.setFocusable(true);
				parent.setFocusableInTouchMode(true);
				parent.requestFocus();
				return false;
			}
		});

		// init has an empty body, so this call and the one in onNewIntent do nothing.
		init();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		init();
	}

	private void init() {
	}

	@Override
	public void onClick(View v) {
		// Clicks for which Utils.isFastClick returns true are dropped before the id is checked.
		if (!Utils.isFastClick())
			switch (v.getId()) {
				case R.id.layout_title_left:
					back();
					break;
				case R.id.layout_title_right:
					submit();
					break;
				case R.id.rl_copy_key:
					copyQQ();
					break;
				default:
					break;
			}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The measurement runs only while toastBottom is still 0; if the formula itself yields 0,
		// it is simply repeated on the next focus gain.
		if (hasFocus && toastBottom == 0) {
			RelativeLayout rl_copy_key = (RelativeLayout) findViewById(R.id.rl_copy_key);
			// 获取屏幕尺寸
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// Example: with a 1920 px high screen and the copy row ending at 1200 px, the offset
			// is 1920 - 1200 - 300 = 420 px above the bottom.
			toastBottom = dm.heightPixels - rl_copy_key.getBottom() - 300;// 这个300是经验值……仅仅是针对输入法和toast进行的调节,或者可以完全自定义位置
		}
	}

	private void copyQQ() {
		// Copies the qq string resource to the clipboard and confirms with a tip.
		Utils.copy2Clipboard(this, getString(R.string.qq));
		showTips(getString(R.string.copy_success));
	}

	private void showTips(String msg) {
		TipsToast toast = TipsToast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, toastBottom);// 这里调整toast的位置
		toast.show();
	}

	private void submit() {
		// checkContentOK shows its own tip when it fails, so here the method only returns.
		if (!checkContentOK()) {
			return;
		}

		String advice = etAdvice.getText().toString();
		String contact = etContact.getText().toString();

		HttpUtils.http().Feedback(advice, contact, new HttpUtils.XCallBack() {

			@Override
			public void onResponse(String result) {
				// An error_code of 0 counts as success and closes the screen with the same
				// animation as back; any other code logs the server's msg and keeps the screen
				// open so the user can retry.
				Map<String, Object> map = JsonUtil.toMap_msg(result);
				Integer error_code = (Integer) map.get("error_code");
				if (error_code == 0) {
					Logs.e("提交成功");
					showTips(getString(R.string.advice_submit_success));
					App.finish(FeedbackActivity.this);
					overridePendingTransition(R.anim.push_top_in,R.anim.push_bottom_out);
				} else {
					Logs.e("提交失败：" + map.get("msg"));
					showTips(getString(R.string.advice_submit_fail));
				}
			}

			@Override
			public void onError(String msg) {
				showTips(getString(R.string.advice_submit_fail));
			}

		});
	}

	/**
	 * Checks run in this order and stop at the first failure, each with its own tip: blank message
	 * after trimming, no network, message longer than 300 characters, and a non-blank contact
	 * longer than 20. Length counts the untrimmed text, so a contact of 25 spaces passes because
	 * it trims to empty, while 21 letters fail.
	 */
	private boolean checkContentOK() {
		boolean result = false;
		if (TextUtils.isEmpty(etAdvice.getText().toString().trim())) {
			showTips(getString(R.string.advice_content_empty_tip));
			result = false;
		} else if (!Utils.isNetworkConnected(this)) {
			showTips(getString(R.string.advice_submit_fail));
			result = false;
		} else if (etAdvice.getText().toString().length() > 300) {
			showTips(getString(R.string.advice_content_too_long_tip));
			result = false;
		} else if (!TextUtils.isEmpty(etContact.getText().toString().trim())
				&& etContact.getText().toString().length() > 20) {
			showTips(getString(R.string.advice_contant_too_long_tip));
			result = false;
		} else {
			result = true;
		}
		return result;
	}

	/** 返回键 */
	private void back() {
		// A message holding only spaces counts as empty and closes at once; any other text opens a
		// dialog whose cancel button has no action and whose confirm button finishes with the
		// slide animation.
		if (TextUtils.isEmpty(etAdvice.getText().toString().trim())) {
			App.finish(this);
			overridePendingTransition(R.anim.push_top_in,R.anim.push_bottom_out);
		} else {
			Utils.showDialog(
					this,
					getString(R.string.advice_dialog_title),
					getString(R.string.advice_dialog_content),
					getString(R.string.advice_dialog_btn_cancel),
					null,
					getString(R.string.advice_dialog_btn_sure),
					new Runnable() {
						@Override
						public void run() {
							App.finish(FeedbackActivity.this);
							overridePendingTransition(R.anim.push_top_in,R.anim.push_bottom_out);
						}
					});
		}

	}

	@Override
	public void onBackPressed() {
		// Routes the hardware back key through back, so unsent text is protected there as well.
		back();
	}

	/**
	 * Toggles one label according to whether its field has text; it reads the field's current
	 * length, not the CharSequence it is given.
	 */
	private class EditChangedListener implements TextWatcher {

		EditText editText;
		TextView textView;
		EditChangedListener(EditText editText,TextView textView) {
			this.editText = editText;
			this.textView = textView;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
			// Before the change the field still holds its old text, so the visibility that lasts
			// is the one afterTextChanged sets from the new length.
			changView();
		}

		private void changView() {
			if(editText.length() == 0){
				textView.setVisibility(View.GONE);
			}else{
				textView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			changView();
		}
	}

}
