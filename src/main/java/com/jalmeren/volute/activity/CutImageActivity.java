/*
 * Screen that crops a picture into a square and uploads it as the user's header image. Type 0
 * means a Bitmap arrived directly in the "data" extra and the left button reads reset; any other
 * type means JPEG bytes from AlbumActivity and the left button reads cancel. Confirming clips the
 * image, saves it in the cache as a JPEG and uploads it; on success the user's image URL is
 * updated and the screen closes, with AlbumActivity if it is open.
 */
package com.jalmeren.volute.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmeren.volute.App;
import com.jalmeren.volute.BaseApplication;
import com.jalmeren.volute.InterActivity;
import com.jalmeren.volute.R;
import com.jalmeren.volute.util.BusUtils;
import com.jalmeren.volute.util.CacheUtil;
import com.jalmeren.volute.util.HttpUtils;
import com.jalmeren.volute.util.JsonUtil;
import com.jalmeren.volute.util.Logs;
import com.jalmeren.volute.util.SPUtils;
import com.jalmeren.volute.util.Utils;
import com.jalmeren.volute.view.cutimage.ClipImageLayout;

import java.util.Map;

public class CutImageActivity extends InterActivity {
	private ClipImageLayout clipimage;
	private RelativeLayout iv_rotate;
	private RelativeLayout control_left,control_right;
	private TextView text_left;
	private Bitmap bitmap;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(1,false);
		setContent(R.layout.activity_cutimage);
		App.add(this);

		iv_rotate = (RelativeLayout) findViewById(R.id.iv_rotate);
		control_left = (RelativeLayout) findViewById(R.id.control_left);
		control_right = (RelativeLayout) findViewById(R.id.control_right);
		text_left = (TextView)findViewById(R.id.text_left);
		iv_rotate.setOnClickListener(this);
		control_left.setOnClickListener(this);
		control_right.setOnClickListener(this);
		clipimage = (ClipImageLayout) findViewById(R.id.clipimage);
		init();
	}
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		init();
	}
	private void init() {
		type = getIntent().getIntExtra("type",0);

		if(type == 0) {
			bitmap = (Bitmap) getIntent().getExtras().get("data");
			text_left.setText(R.string.reset);
		}else{
			byte[] bis = getIntent().getByteArrayExtra("data");
			bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
			text_left.setText(R.string.cancel);
		}

		tv_title.setText(R.string.clipimage);
		// The crop box is half the screen width on each side, e.g. 540 x 540 on a 1080-wide
		// screen.
		clipimage.setImage(bitmap,BaseApplication.app().width/2,BaseApplication.app().width/2);
	}

	@Override
	public void onClick(View v) {
		if(!Utils.isFastClick()) {
			switch (v.getId()) {
				case R.id.iv_rotate:
					if (bitmap != null) {
						// Turns 270 degrees per tap; rotateBitmap recycles the old bitmap, so the
						// field must take its result.
						bitmap = rotateBitmap(bitmap, 270);
					}
					clipimage.setBitmap(bitmap);
					break;
				case R.id.control_left:
					// In direct-bitmap mode the left button also notifies the registered camera
					// listener, if any, before closing.
					if(type == 0) {
						if (BusUtils.get().getOnCameraListener() != null) {
							BusUtils.get().getOnCameraListener().onCamera();
						}
					}
					back();
					break;
				case R.id.control_right:
					Bitmap bitmap = clipimage.clip();
					// The current time in milliseconds names the cache file, so each crop gets its
					// own file.
					String header = CacheUtil.getInstance(context).getCachePath("" + System.currentTimeMillis());
					String path = CacheUtil.getInstance(context).saveJpgImage(header, bitmap);
					if (path != null) {
						upLoadHeader(path);
					} else {
						Logs.e("头像存储失败");
					}
					break;
			}
		}
	}
	private void upLoadHeader(String path) {
		HttpUtils.http().upLoadHeader(path, new HttpUtils.XCallBack() {
			@Override
			public void onResponse(String result) {
				Map<String,Object> map = JsonUtil.toMap_msg(result);
				Integer error_code = (Integer) map.get("error_code");
				// error_code 0 means success and data holds the new image URL; a fresh "sign"
				// timestamp is then written to SPUtils before closing.
				if(error_code==0){
					BaseApplication.user.imgurl = (String) map.get("data");
					SPUtils.getInstance(context).put("sign",""+System.currentTimeMillis());

					back();
				}else{
					Logs.e("头像上传失败：" + map.get("msg"));
					Utils.showTips(context,R.string.header_upload_fail);
				}
			}

			@Override
			public void onError(String msg) {
				// The server or network message is appended to the localized failure text.
				Utils.showTips(context,context.getString(R.string.header_upload_fail) + msg);
			}
		});
	}

	/**
	 * Rotates around the centre into a new bitmap and recycles the input; with 0 degrees or a null
	 * bitmap it returns the input unchanged.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap,int degrees){
		if(degrees!=0&&bitmap != null){
			Matrix matrix = new Matrix();
			matrix.setRotate(degrees,bitmap.getWidth()/2, bitmap.getHeight()/2);
			Bitmap bm = Bitmap.createBitmap(bitmap,0,0, bitmap.getWidth(), bitmap.getHeight(),matrix,true);
			if(bitmap!= null){
				bitmap.recycle();
			}
			return bm;
		}
		return bitmap;
	}

	private void back(){
		// Also closes the album, so leaving the cropper skips past the picker.
		if(AlbumActivity.act() != null) {
			App.finish(AlbumActivity.act());
		}

		App.finish(this);
		overridePendingTransition(R.anim.push_top_in, R.anim.push_bottom_out);
	}
	@Override
	public void onBackPressed() {
		back();
	}
}
