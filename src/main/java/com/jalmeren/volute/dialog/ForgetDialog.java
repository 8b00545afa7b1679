/*
 * Runs a three-step password reset in one dialog: phone entry, verification code entry, then new
 * password entry. Each press of the next button calls Submit for the current step, which checks
 * the input with Control and sends the matching HTTP request. Successful callbacks post messages
 * to the handler, and the handler moves the dialog forward through ChangeState. The phone, code
 * and password fields carry values from one step to the next. Code sends are limited to one per
 * phone every 60 seconds by saving the phone and send time in the "sp_phone" preferences and
 * resuming the countdown from what remains.
 */
package com.jalmeren.volute.dialog;

import java.util.Map;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmeren.volute.Control;
import com.jalmeren.volute.R;
import com.jalmeren.volute.util.HttpUtils;
import com.jalmeren.volute.util.JsonUtil;
import com.jalmeren.volute.util.Logs;
import com.jalmeren.volute.util.TimeCount;
import com.jalmeren.volute.util.Utils;

public class ForgetDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private RelativeLayout label_phone, label_code, label_password;
	private EditText et_phone, et_code, et_password, et_repeat;
	private Button btn_next;
	private TextView title, tv_code;
	private ImageView iv_close;

	/**
	 * The step constants must be consecutive, because the handler moves from the phone step to the
	 * code step with state + 1.
	 */
	private final int state_phone = 0;
	private final int state_getcode = 1;
	private final int state_password = 2;
	/**
	 * Holds the current step. onClick reads it to choose what Submit does, and the handler reads
	 * it to decide whether to advance.
	 */
	private int state = state_phone;

	/**
	 * Submit fills these from the input fields. The phone saved at the first step is reused by the
	 * code check, the resend and the final reset request.
	 */
	private String phone, code, password, repeat;

	private TimeCount time;

	public ForgetDialog(Context context) {
		super(context, R.style.loadingDialogStyle);
		this.context = context;
	}

	private ForgetDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_forget);
		setCanceledOnTouchOutside(false);

		title = (TextView) findViewById(R.id.title);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);

		label_phone = (RelativeLayout) findViewById(R.id.label_phone);
		et_phone = (EditText) findViewById(R.id.et_phone);

		label_code = (RelativeLayout) findViewById(R.id.label_code);
		tv_code = (TextView) findViewById(R.id.tv_code);
		et_code = (EditText) findViewById(R.id.et_code);
		tv_code.setOnClickListener(this);

		label_password = (RelativeLayout) findViewById(R.id.label_password);
		et_password = (EditText) findViewById(R.id.et_password);
		et_repeat = (EditText) findViewById(R.id.et_repeat);

		iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_close.setOnClickListener(this);

		// Starts on the phone step, so only the phone row shows.
		ChangeState(state_phone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			dismiss();
			break;
		case R.id.tv_code:
			// A resend uses the phone saved at the phone step, not the current text of et_phone.
			getForgetCode(phone);
			break;
		case R.id.btn_next:
			Submit(state);
			break;

		default:
			break;
		}
	}

	/**
	 * Shows exactly one of the three input rows and sets the title to match. The button reads
	 * "submit" only on the password step.
	 */
	private void ChangeState(int state) {
		this.state = state;
		if (state == state_phone) {
			label_phone.setVisibility(View.VISIBLE);
			label_code.setVisibility(View.GONE);
			label_password.setVisibility(View.GONE);

			title.setText(R.string.forget_title);
			btn_next.setText(R.string.next);

		} else if (state == state_getcode) {
			label_phone.setVisibility(View.GONE);
			label_code.setVisibility(View.VISIBLE);
			label_password.setVisibility(View.GONE);
			

			title.setText(R.string.forget_title1);
			btn_next.setText(R.string.next);

		} else if (state == state_password) {
			label_phone.setVisibility(View.GONE);
			label_code.setVisibility(View.GONE);
			label_password.setVisibility(View.VISIBLE);

			title.setText(R.string.forget_title2);
			btn_next.setText(R.string.submit);

		}
	}

	/**
	 * A request is sent only when the Control check for the current step returns true. Otherwise
	 * the dialog stays on the same step.
	 */
	private void Submit(int state) {
		if (state == state_phone) {
			phone = et_phone.getText().toString();
			Logs.e("phone = " + phone + ", Control.randPhone(phone) = " + Control.randPhone(phone));
			if (Control.randPhone(phone)) {
				checkPhoneR(phone);
			}

		} else if (state == state_getcode) {
			code = et_code.getText().toString();
			if (Control.randCode(code)) {
				checkCodeR(phone, code);
			}

		} else if (state == state_password) {
			password = et_password.getText().toString();
			repeat = et_repeat.getText().toString();
			if (Control.randPassword(password, repeat)) {
				forget(phone, password);
			}

		}
	}

	/**
	 * Counts down from time milliseconds and ticks every 1000 ms. The label shows whole seconds by
	 * integer division, so 44800 ms remaining shows 44. The label can't be clicked until the
	 * countdown finishes.
	 */
	private void startTimeCount(long time) {
		this.time = new TimeCount(time, 1000);
		this.time.start();
		this.time.setOnTimeCountListener(new TimeCount.OnTimeCountListener() {

			@Override
			public void onTick(long millisUntilFinished) {
				tv_code.setClickable(false);
				tv_code.setTextColor(context.getResources().getColor(R.color.label));
				tv_code.setText(String.format(context.getString(R.string.verify_dialog_time), millisUntilFinished / 1000));

			}

			@Override
			public void onFinish() {
				tv_code.setClickable(true);
				tv_code.setTextColor(context.getResources().getColor(R.color.theme));
				tv_code.setText(context.getString(R.string.agin_code));

			}
		});
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the dialog, so the
	 * view changes below run there. Message 0 means the phone was accepted, 1 means the code was
	 * accepted, and 2 means a code was sent.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 检验是否60s内多次点击发送验证码，TimeCount定时60s储存问题
				SharedPreferences sp = context.getSharedPreferences("sp_phone", Context.MODE_PRIVATE);
				String sp_phone = sp.getString("phone", "");
				long sp_time = sp.getLong("time", 0);
				// Time since the last code sent for the saved phone. A missing entry reads as time
				// 0, which gives a very large gap.
				long sys_time = System.currentTimeMillis() - sp_time;
				Logs.e("sys_time = " + sys_time);
				// If this phone got a code under 60 s ago, no new request is sent. For example, a
				// send 15000 ms ago resumes the countdown at 45000 ms.
				if (sp_phone.equals(phone) && sys_time < 60 * 1000) {
					Logs.e("二次执行。。。");
					startTimeCount(60 * 1000 - sys_time);
					if (state == state_phone)
						ChangeState(state + 1);

				} else {
					getForgetCode(phone);

				}
				break;
			case 1:
				ChangeState(state_password);
				break;
			case 2:
				Logs.e("初次执行。。。");
				startTimeCount(60 * 1000);
				// Message 2 also comes from a resend on the code step. This check keeps the dialog
				// there instead of skipping to the password step.
				if (state == state_phone)
					ChangeState(state + 1);

				break;

			default:
				break;
			}
		}

	};

	private void checkPhoneR(String phone) {
		Logs.e("检验手机号");
		HttpUtils.http().checkPhoneR(phone, new HttpUtils.XCallBack() {

			@Override
			public void onResponse(String result) {
				Map<String, Object> map = JsonUtil.toMap_msg(result);

				// The cast value is unboxed when compared with 0. Only 0 counts as success here
				// and in the other callbacks.
				Integer error_code = (Integer) map.get("error_code");
				if (error_code == 0) {
					handler.sendEmptyMessage(0);
				
				} else {
					Utils.showTips(context, R.string.phone_check_empty);
				}

			}

			@Override
			public void onError(String msg) {
				Utils.showTips(context, context.getString(R.string.phone_check_fail) + msg);

			}
		});

	}

	private void getForgetCode(String phone) {
		HttpUtils.http().getForgetCode(phone, new HttpUtils.XCallBack() {

			@Override
			public void onResponse(String result) {
				Map<String, Object> map = JsonUtil.toMap_msg(result);

				Integer error_code = (Integer) map.get("error_code");
				if (error_code == 0) {
					// Records the phone and send time that the handler's 60-second check compares
					// against. commit writes them before message 2 is posted.
					SharedPreferences preferences = context.getSharedPreferences("sp_phone", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("phone", phone);
					editor.putLong("time", System.currentTimeMillis());
					editor.commit();
					// A fresh send starts the full 60-second countdown.
					handler.sendEmptyMessage(2);
					Utils.showTips(context, R.string.code_send_success);

				} else {
					Utils.showTips(context, context.getString(R.string.code_send_fail));
				}

			}

			@Override
			public void onError(String msg) {
				Utils.showTips(context, context.getString(R.string.code_send_fail));

			}
		});

	}

	private void checkCodeR(String phone, String code) {
		HttpUtils.http().checkCodeR(phone, code, new HttpUtils.XCallBack() {

			@Override
			public void onResponse(String result) {
				Map<String, Object> map = JsonUtil.toMap_msg(result);

				Integer error_code = (Integer) map.get("error_code");
				if (error_code == 0) {
					// The server accepted the code, so the dialog moves on to the password step.
					handler.sendEmptyMessage(1);
				} else {
					Utils.showTips(context, R.string.code_check_error);
				}

			}

			@Override
			public void onError(String msg) {
				Utils.showTips(context, context.getString(R.string.code_check_fail) + msg);

			}
		});

	}

	/**
	 * Sends the phone from the first step with the new password. The dialog closes only when
	 * error_code is 0.
	 */
	private void forget(String phone, String password) {
		HttpUtils.http().forget(phone, password, new HttpUtils.XCallBack() {

			@Override
			public void onResponse(String result) {
				Map<String, Object> map = JsonUtil.toMap_msg(result);

				Integer error_code = (Integer) map.get("error_code");
				if (error_code == 0) {
					Utils.showTips(context, R.string.password_forget_success);
					dismiss();

				} else {
					Utils.showTips(context, R.string.password_forget_fail);
				}

			}

			@Override
			public void onError(String msg) {
				Utils.showTips(context, context.getString(R.string.password_forget_fail) + msg);

			}
		});

	}

}
