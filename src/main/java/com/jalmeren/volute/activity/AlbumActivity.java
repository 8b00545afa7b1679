/*
 * Screen that lists image files from FileUtil in a grid and hands a chosen picture to
 * CutImageActivity for cropping. init shows a loading dialog and loads the list on a pool thread,
 * which posts message 0 so the handler closes the dialog and binds or refreshes the adapter on the
 * main thread. The static album reference lets CutImageActivity finish this screen once cropping
 * ends.
 */
package com.jalmeren.volute.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jalmeren.volute.App;
import com.jalmeren.volute.BaseApplication;
import com.jalmeren.volute.Control;
import com.jalmeren.volute.InterActivity;
import com.jalmeren.volute.R;
import com.jalmeren.volute.adapter.AlbumAdapter;
import com.jalmeren.volute.dialog.LoadingDialog;
import com.jalmeren.volute.inter.OnSelectedListener;
import com.jalmeren.volute.model.FileInfo;
import com.jalmeren.volute.util.FileUtil;
import com.jalmeren.volute.util.ThreadPool;
import com.jalmeren.volute.util.Utils;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class AlbumActivity extends InterActivity implements OnSelectedListener {
	/**
	 * Set in onCreate and read through act(); it points at the last created instance.
	 */
	private static AlbumActivity album=null;
	private GridView gv_file;
	private AlbumAdapter adapter;
	private TextView tv_number;
	private LoadingDialog loading;
	private List<FileInfo> array =null;

	public static AlbumActivity act(){
		return album;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(2,false);
		setContent(R.layout.activity_album);
		App.add(this);

		album = this;

		tv_number = (TextView)findViewById(R.id.tv_number);

		gv_file = (GridView)findViewById(R.id.gv_file);
		init();
	}
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		init();
	}
	private void init() {
		tv_title.setText(R.string.album);
		// The count starts at 0 and is replaced with the list size once loading finishes.
		tv_number.setText(String.format(context.getString(R.string.photo_number),0));
		show();

		ThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				array = FileUtil.getInstance(context).getListAll();
				// The list is assigned before the message is sent, so the handler sees the loaded
				// array.
				handler.sendEmptyMessage(0);
				ThreadPool.remve(this);
			}
		});
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				close();
				// The first load creates the adapter and registers this screen for selections;
				// later loads only ask the existing adapter to redraw.
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}else{
					adapter = new AlbumAdapter(context,array);
					gv_file.setAdapter(adapter);
					adapter.setOnSelectedListener(AlbumActivity.this);
				}
				tv_number.setText(String.format(context.getString(R.string.photo_number),array.size()));
				break;
			default:
				break;
			}
		}
	};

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

	@Override
	public void onSelected(int activeid, int position, FileInfo info) {
		// A user with neither userid nor uniqueid counts as logged out and goes to LoginActivity
		// instead of the cropper.
		if (BaseApplication.user.userid == null && BaseApplication.user.uniqueid == null) {
			startActivity(new Intent(context, LoginActivity.class));
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
		} else {
			show();
			// Requests a thumbnail bounded by screen width and half of it, e.g. 1080 x 540, then
			// JPEG at quality 90 so it travels in the intent as bytes; type 1 tells
			// CutImageActivity to decode them.
			Bitmap bitmap = Control.getImageThumbnail(info.getPath(), BaseApplication.app().width, BaseApplication.app().width / 2);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
			byte[] data = baos.toByteArray();
			Intent intent = new Intent(context, CutImageActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("data", data);
			startActivity(intent);
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
			close();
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

	public void show(){
		if (loading == null) {
			loading = new LoadingDialog(context);
		}
		loading.show();
		loading.setCanceledOnTouchOutside(false);
	}
	/**
	 * Dropping the reference makes the next show build a new LoadingDialog.
	 */
	public void close(){
		if (loading != null) {
			loading.dismiss();
			loading = null;
		}
	}
}
