/*
 * Builds a pop-up from the photo-add layout with a camera entry, an album entry and a cancel
 * button. Both entries pass their clicks to the listener given to the constructor, and cancel only
 * dismisses the window. The album entry can be switched off and back on, which also changes its
 * background colour, and isMoveDisable reports whether it is off.
 */
package com.jalmeren.volute.view;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.jalmeren.volute.R;

public class AddPhotoPopUpWindow extends MyPopupWindow {
	private Button btnCancel;
	private View tvAddByCamera;
	private View tvAddByAlbum;

	/** 弹出的选择头像窗口界面设置 **/
	public AddPhotoPopUpWindow(Context context,OnClickListener itemsOnClick) {
		super(context);
		// This runs after the superclass constructor has already called init(), so the three views
		// are found and non-null here.
		setListener(itemsOnClick);
	}

	@Override
	protected void init() {
		tvAddByCamera = findViewById(R.id.tv_add_by_camera);
		tvAddByAlbum = findViewById(R.id.tv_add_by_album);
		btnCancel = (Button)findViewById(R.id.btn_cancel);
	}

	@Override
	protected int getLayout() {
		return R.layout.popwindowlayout_photo_add;
	}
	
	private void setListener(OnClickListener itemsOnClick) {
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		
		tvAddByCamera.setOnClickListener(itemsOnClick);
		tvAddByAlbum.setOnClickListener(itemsOnClick);
	}
	
	public void disableMove() {
		tvAddByAlbum.setEnabled(false);
		tvAddByAlbum.setBackgroundResource(R.color.data);
	}
	public void enableMove() {
		tvAddByAlbum.setEnabled(true);
		tvAddByAlbum.setBackgroundResource(R.color.white);
	}
	public boolean isMoveDisable(){
		return !tvAddByAlbum.isEnabled();
	}

}
