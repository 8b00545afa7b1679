/*
 * Asks for a verification code. Tapping the code label starts a 60-second countdown on that label
 * and calls onBegin, and submit passes the typed text to onSubmit. The countdown is built in
 * onCreate and cancelled in onStop. The dialog does not check or send the code itself; that work
 * belongs to the listener.
 */
package com.jalmeren.volute.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalmeren.volute.R;
import com.jalmeren.volute.util.TimeCount;

public class VerifyDialog extends Dialog implements View.OnClickListener {

	private Context context;

	private TextView tv_code;
	private EditText et_code;
	private Button btn_submit;

	/**
	 * Optional. Without it, taps still start the countdown, but nothing else happens.
	 */
	private OnGetCodeListener listener;

	private TimeCount time;

	public VerifyDialog(Context context) {
		super(context, R.style.loadingDialogStyle);
		this.context = context;
	}

	private VerifyDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_verify);

		tv_code = (TextView) findViewById(R.id.tv_code);
		et_code = (EditText) findViewById(R.id.et_code);

		btn_submit = (Button) findViewById(R.id.btn_submit);

		tv_code.setOnClickListener(this);
		btn_submit.setOnClickListener(this);

		// Sixty seconds in total, with a tick every second. The listener set below switches the
		// label between its counting and ready states.
		time = new TimeCount(60 * 1000, 1000);
		time.setOnTimeCountListener(new TimeCount.OnTimeCountListener() {

			@Override
			public void onTick(long millisUntilFinished) {
				// The label is disabled while counting, so a repeated tap can't restart the
				// countdown or call onBegin again.
				tv_code.setClickable(false);
				tv_code.setTextColor(context.getResources().getColor(R.color.label));
				tv_code.setText(String.format(context.getString(R.string.verify_dialog_time), millisUntilFinished / 1000));

			}

			@Override
			public void onFinish() {
				tv_code.setClickable(true);
				tv_code.setTextColor(context.getResources().getColor(R.color.theme));
				tv_code.setText(context.getString(R.string.get_code));

			}
		});

	}

	@Override
	protected void onStop() {
		super.onStop();
		// The countdown ends with the dialog; the next phone check shows a new dialog.
		time.cancel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_code:
			// The countdown starts before the listener is told, whether or not a listener is set.
			time.start();
			if (listener != null)
				listener.onBegin();
			break;
		case R.id.btn_submit:
			// The text is passed exactly as typed, even when empty, and the dialog stays open
			// after submit.
			String code = et_code.getText().toString();
			if (listener != null)
				listener.onSubmit(code);
			break;

		default:
			break;
		}
	}

	public void setOnGetCodeListener(OnGetCodeListener listener) {
		this.listener = listener;
	}

	public interface OnGetCodeListener {
		public void onBegin();

		public void onSubmit(String code);
	}
}
