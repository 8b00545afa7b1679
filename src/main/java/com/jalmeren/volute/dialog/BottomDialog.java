/*
 * Shows a full-width dialog pinned to the bottom of the window, with a vertical list of text
 * options above a cancel button. Callers go through Builder: addOption collects names and click
 * listeners in order, and create() inflates one row per option. It also picks each row's colour
 * and background by position and passes on the dismiss listener. Option rows, the cancel button
 * and touches outside all end in the overridden dismiss, which then notifies the
 * DialogDismissListener.
 */
package com.jalmeren.volute.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmeren.volute.R;
import com.jalmeren.volute.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部对话框
 *
 */
public class BottomDialog extends Dialog{

	//选项
	public LinearLayout options;

	//对话框消失监听
	private DialogDismissListener dismissListener;
	
	//参数
	private static class Paraments{
		//选项
		List<Option> options = new ArrayList<>();
		//点击空白消失
		boolean cancelable = true;
		//对话框消失监听
		DialogDismissListener dismisslistener;
	}

	//选项
	private static class Option {
		private String name;
		private OnOptionClickListener listener;

		public Option() {
			super();
		}
		
		Option(String name, OnOptionClickListener listener) {
			super();
			this.name = name;
			this.listener = listener;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		OnOptionClickListener getListener() {
			return listener;
		}

		public void setListener(OnOptionClickListener listener) {
			this.listener = listener;
		}
	}

	/**
	 * 构造器
	 */
	public BottomDialog(Context context) {
		// The layout must be set before initView so that findViewById finds the options container
		// and the cancel button.
		super(context, R.style.dialog_bottom);
		setContentView(R.layout.dialog_bottom);
		initView();
	}

	/**
	 * 初始化
	 *
	 */
	private void initView() {
		options = (LinearLayout) findViewById(R.id.options);

		findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through the overridden dismiss, so the dismiss listener also fires on
				// cancel.
				dismiss();
			}
		});

		// Back presses and touches outside cancel the dialog, and Dialog.cancel ends in dismiss as
		// well.
		setCanceledOnTouchOutside(true);
		setCancelable(true);

		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.dialog_bottom_anim);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The full width spans the screen, while the wrapped height lets the number of options
		// decide how tall the sheet is.
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// The listener runs after the window is dismissed and is called on every dismiss call.
		if(dismissListener != null)
			dismissListener.onDismiss();
	}

	/**
	 * Private, so only Builder.create sets it; null is allowed because dismiss checks for it.
	 */
	private void setDialogDismissListener(DialogDismissListener listener){
		dismissListener = listener;
	}

	/**
	 * 构造
	 *
	 */
	public static class Builder {

		private Context context;
		private Paraments p = new Paraments();
		
		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Options keep their call order, and the first one added is shown at the top in the theme
		 * colour.
		 */
		public Builder addOption(String name, OnOptionClickListener listener) {
			p.options.add(new Option(name, listener));
			return this;
		}
		
		public Builder setDialogDismissListener(DialogDismissListener listener){
			p.dismisslistener = listener;
			return this;
		}
		
		public BottomDialog create() {
			final BottomDialog dialog = new BottomDialog(context);

			LinearLayout.LayoutParams params_line = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, Utils.dimens(R.dimen.margin_line));
			LinearLayout.LayoutParams params_item = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, Utils.dimens(R.dimen.label_normal_height));

			// With no options the list is hidden and only the cancel button shows.
			if(p.options.size() == 0)
				dialog.options.setVisibility(View.GONE);
			else {
				for(int i = 0; i < p.options.size(); i++) {
					final Option option = p.options.get(i);
					final View optionView = LayoutInflater.from(context).inflate(R.layout.dialog_item, null);
					TextView name = (TextView) optionView.findViewById(R.id.name);
					name.setText(option.getName());

					if (i == 0)
						name.setTextColor(context.getResources().getColor(R.color.theme));
					else
						name.setTextColor(context.getResources().getColor(R.color.label));

					optionView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The dialog closes before the option callback runs, so the dismiss
							// listener fires first.
							dialog.dismiss();
							if(option.getListener() != null)
								option.getListener().onOptionClick();
						}
					});
					// After adding the row, a spacer and the background are chosen by position.
					// For three options, index 0 gets option1, index 1 gets option2 and index 2
					// gets option3, while a single option gets option13.
					dialog.options.addView(optionView, params_item);

			/* 添加分隔栏 */
					if(i != p.options.size() - 1){
						// Transparent spacers go between rows only, so three options get two
						// spacers.
						View line = new View(context);
						line.setBackgroundColor(Color.TRANSPARENT);
						dialog.options.addView(line, params_line);
					}

			/* 选项背景选择 */
					if(p.options.size() == 1)
						optionView.setBackgroundResource(R.drawable.bottom_dialog_option13);
					else if(i == 0)
						optionView.setBackgroundResource(R.drawable.bottom_dialog_option1);
					else if(i < p.options.size() - 1)
						optionView.setBackgroundResource(R.drawable.bottom_dialog_option2);
					else
						optionView.setBackgroundResource(R.drawable.bottom_dialog_option3);
				}
			}

			dialog.setDialogDismissListener(p.dismisslistener);
			return dialog;
		}
	}

	/**
	 * 点击监听
	 */
	public static interface OnOptionClickListener{
		/**
		 * Called after the dialog has been dismissed.
		 */
		void onOptionClick();
	}

	/**
	 * 关闭对话框监听
	 */
	public static interface DialogDismissListener{
		void onDismiss();
	}
}
