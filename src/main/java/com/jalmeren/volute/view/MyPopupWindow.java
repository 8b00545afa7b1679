/*
 * Base for pop-ups whose content comes from a layout resource. The constructor inflates
 * getLayout(), calls the subclass's init() to look up views, and then sets up the window: full
 * width, content height, focusable, animated, with a transparent background. Because init() runs
 * inside this constructor, subclass fields assigned there must not have initializers, since those
 * would run later and overwrite the values.
 */
package com.jalmeren.volute.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.jalmeren.volute.R;

public abstract class MyPopupWindow extends PopupWindow {
	protected View mView;
	protected final LayoutInflater mInflater; 
	protected abstract void init();
	protected abstract int getLayout();
	public MyPopupWindow(Context context) {
		super(context);
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated before init() so that findViewById has a view to search. It is
		// inflated with no parent, so the XML root's layout params are not applied.
		mView = mInflater.inflate(getLayout(), null);
		init();
		otherSetting();
	}
	
	protected View findViewById(int resId){
		if (mView == null) {
			throw new RuntimeException("First inflater and set view please");
		}
		return mView.findViewById(resId);
	}
	
	private void otherSetting() {
		//设置弹出窗体的View
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setContentView(mView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.mypopwindow_anim_style);
        //实例化一个ColorDrawable颜色为全透明  
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);  
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
	
	}
}
