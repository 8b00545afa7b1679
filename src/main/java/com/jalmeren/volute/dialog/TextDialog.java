/*
 * A two-button prompt dialog that passes each button press to a caller-supplied OnKeyListener. It
 * never closes itself, so closing it is left to the listener or the caller.
 */
package com.jalmeren.volute.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalmeren.volute.R;
import com.jalmeren.volute.util.TimeCount;

/**
 * 文本提示对话框
 */
public class TextDialog extends Dialog implements View.OnClickListener{
	private Context context;
	
	private TextView tv_content;
	private Button cancel_key,confirm_key;
	
	private TimeCount time;
	
	/**
	 * Optional. With no listener set, presses on either button do nothing.
	 */
	private OnKeyListener listener;
	
	public TextDialog(Context context) {
		super(context,R.style.loadingDialogStyle);
		this.context=context;
	}
	
	private TextDialog(Context context, int theme) {
		super(context, theme);
		this.context=context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_text);
	
		tv_content=(TextView) findViewById(R.id.tv_content);
		cancel_key=(Button) findViewById(R.id.cancel_key);
		confirm_key=(Button) findViewById(R.id.confirm_key);
		
		cancel_key.setOnClickListener(this);
		confirm_key.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_key:
			if(listener!=null)
				listener.onCancel();
			break;
		case R.id.confirm_key:
			if(listener!=null)
				listener.onConfirm();
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * The listener is read at click time, so it can be set before or after the dialog is shown.
	 */
	public void setOnKeyListener(OnKeyListener listener){
		this.listener=listener;
	}
	
	/**
	 * There is one callback for each button: onCancel for cancel_key and onConfirm for
	 * confirm_key.
	 */
	public interface OnKeyListener{
		public void onCancel();
		public void onConfirm();
	}

}
