/*
 * Checks login and registration input, showing a toast for the first rule that fails, and prepares
 * image data: decoding thumbnails, copying picked photos into the app's card directory, stamping
 * server lists with dates, and mapping image URLs to local copies. init must run first, because
 * check, doConverter and getPath all use the stored application context.
 */
package com.jalmeren.volute;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import com.jalmeren.volute.model.FileInfo;
import com.jalmeren.volute.util.FileUtil;
import com.jalmeren.volute.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 输入校验和数据转换
 */
public class Control {
	private static Context context;

	/**
	 * 已上传作品
	 */
	public static List<FileInfo> uploadList = new ArrayList<>();

	public static void init(Context context) {
		Control.context = context.getApplicationContext();
	}

	/**
	 * 11位手机号
	 */
	public static boolean randPhone(String phone) {
		// Accepts a 1 followed by exactly ten digits; null, ten digits or a different first digit
		// fail and show the tip.
		return check(phone != null && phone.matches("1\\d{10}"), R.string.phone_format_tip);
	}

	/**
	 * 服务器发送的6位数字验证码
	 */
	public static boolean randCode(String code) {
		return check(code != null && code.matches("\\d{6}"), R.string.code_format_tip);
	}

	/**
	 * 6到16位密码
	 */
	public static boolean randPassword(String password) {
		return check(password != null && password.length() >= 6 && password.length() <= 16, R.string.password_length_tip);
	}

	/**
	 * 密码及重复输入
	 */
	public static boolean randPassword(String password, String repeat) {
		// Length is checked first and && stops there, so a short password shows only the length
		// tip and password is known to be non-null before equals.
		return randPassword(password) && check(password.equals(repeat), R.string.password_repeat_tip);
	}

	/**
	 * Shows the tip only on failure and passes the result through, which lets validators be
	 * chained with &&.
	 */
	private static boolean check(boolean ok, int tip) {
		if (!ok)
			Utils.showTips(context, tip);
		return ok;
	}

	/**
	 * 缩小解码并裁剪为 width x height
	 */
	public static Bitmap getImageThumbnail(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The first decode only read the bounds; integer division floors each ratio and the
		// smaller one is taken, e.g. 4000x3000 to 400x400 gives min(10, 7) = 7, so both sides stay
		// at least as large as the target.
		int sample = Math.min(options.outWidth / width, options.outHeight / height);
		options.inJustDecodeBounds = false;
		// A target larger than the image gives 0, which is raised to 1 so the file is decoded at
		// full size.
		options.inSampleSize = Math.max(sample, 1);
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// extractThumbnail centre-crops to exactly width x height, and OPTIONS_RECYCLE_INPUT
		// recycles the intermediate decoded bitmap.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * 选中的照片拷贝到应用目录，拷贝失败的去掉
	 */
	public static List<FileInfo> doConverter(List<FileInfo> list) {
		FileUtil util = FileUtil.getInstance(context);
		List<FileInfo> files = new ArrayList<>();
		for (FileInfo info : list) {
			// The copy keeps the source file name in the card directory, so two picked files with
			// the same name map to the same target path.
			String path = util.copyFile(info.getPath(), util.getCardPath() + new File(info.getPath()).getName());
			// A null path marks a failed copy; such items are dropped, so the result can be
			// shorter than the input, while kept items are changed in place.
			if (path != null) {
				info.setPath(path);
				files.add(info);
			}
		}
		return files;
	}

	/**
	 * 服务器的作品列表加上日期，按日期倒序读出时保持服务器的顺序
	 */
	public static List<FileInfo> doProcess(List<FileInfo> list) {
		long now = System.currentTimeMillis();
		// With now = 1000, three items get 1000, 999 and 998, so sorting by date descending gives
		// back the server order.
		for (int i = 0; i < list.size(); i++)
			list.get(i).setDate(now - i);
		return list;
	}

	/**
	 * 本地已有该图片则返回本地路径，否则返回网址
	 */
	public static String getPath(String url) {
		// Null or empty input is returned unchanged.
		if (url == null || url.isEmpty())
			return url;
		// The local name is the text after the last '/', e.g. "x/y/b.jpg" gives the card path plus
		// "b.jpg"; a URL without a slash is used whole.
		String path = FileUtil.getInstance(context).getCardPath() + url.substring(url.lastIndexOf('/') + 1);
		return new File(path).exists() ? path : url;
	}
}
