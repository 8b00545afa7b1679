/*
 * Runs uploads as a reusable worker that handles one FileInfo per assignment. assignTask stores
 * the shared task list, the chosen item and a listener and marks the worker busy before running
 * the upload. run marks the item as uploading and hands it to HttpUtils. Progress is saved to the
 * database under the logged-in userid, or the guest uniqueid when userid is null. Success or error
 * frees the worker, removes the item from the shared list and passes the remaining list to the
 * listener.
 */
package com.jalmeren.volute.upload;

import android.content.Context;

import com.jalmeren.volute.BaseApplication;
import com.jalmeren.volute.db.DBUtil;
import com.jalmeren.volute.inter.OnProgressListener;
import com.jalmeren.volute.model.FileInfo;
import com.jalmeren.volute.util.HttpUtils;
import com.jalmeren.volute.util.JsonUtil;

import java.util.List;

public class Upload extends Thread {
	private Context mContext;
	
	private boolean isIdle = true;
	private boolean isAlive;
	
	private List<FileInfo> list;
	private FileInfo info;
	private OnProgressListener listener;

	/**
	 * 通用类 (需要调用进行任务分配)
	 */
	public Upload(Context context) {
		mContext = context;
	}

	/**
	 * 任务分配下来各自执行各自的线程
	 * @param list		全部任务
	 * @param position	当前任务
	 * @param listener	状态监听
	 */
	public void assignTask(List<FileInfo> list, int position,
			OnProgressListener listener) {
		this.list = list;
		this.info = list.get(position);
		this.listener = listener;
		this.isIdle = false;

		// isAlive becomes true only inside run, so the first assignment calls start and later ones
		// call run on the calling thread.
		if (isAlive) {
			// 如果线程激活就可以直接执行方法
			run();
		} else {
			// 如果线程是刚刚创建的就需要start一下
			start();
		}
	}

	/**
	 * 将线程杀掉
	 */
	public void kill() {
		// Only clears the flag read by assignTask; an upload already handed to HttpUtils goes on.
		isAlive = false;
	}

	/**
	 * 判断该线程是否正在执行（分配线程的时候使用）
	 * @return true空闲中 false执行中
	 */
	public boolean isIdle() {
		return isIdle;
	}

	@Override
	public void run() {
		synchronized (this) {
			isAlive = true;
			isIdle = false;
			// 2: 上传中
			info.setType(2);
			HttpUtils.http().upLoadFile(info,
					new HttpUtils.ProgressCallBack() {
						@Override
						public void onLoading(int progress) {
							info.setProgress(progress);
							listener.onProgress(progress);
							
							if (BaseApplication.user.userid != null)
								DBUtil.db(mContext).updateUpload(BaseApplication.user.userid, info);
							else
								DBUtil.db(mContext).updateUpload(BaseApplication.user.uniqueid, info);
						}

						@Override
						public void onSuccess(String result) {
							isIdle = true;
							list.remove(info);
							listener.onProgress(0);

							// 0: 上传完成
							info.setType(0);
							info.setProgress(0);
							info.setAngle(0);
							info.setName(BaseApplication.user.nickname);
							info.setHeader(BaseApplication.user.imgurl);
							
							// info is replaced by the object JsonUtil builds from info and the
							// server reply, and that object is what onComplete receives.
							info = JsonUtil.toFileObject(info, result);
							listener.onComplete(list, info);
						}

						@Override
						public void onError(String error) {
							isIdle = true;
							list.remove(info);
							listener.onError(list, info);
						}
					});
		}
	}
}
