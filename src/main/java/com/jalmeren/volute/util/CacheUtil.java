/*
 * Lazily created singleton holding the application context, giving the storage root, cache file
 * paths and a JPEG writer.
 */
package com.jalmeren.volute.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 应用存储目录与缓存文件
 */
public class CacheUtil {
	private static CacheUtil instance;
	private final Context context;

	private CacheUtil(Context context) {
		this.context = context.getApplicationContext();
	}

	public static CacheUtil getInstance(Context context) {
		// The first caller's context is kept; contexts passed later are ignored.
		if (instance == null)
			instance = new CacheUtil(context);
		return instance;
	}

	/**
	 * 存储根目录，以分隔符结尾
	 */
	public String getBaseDir() {
		// getExternalFilesDir returns null when shared storage is unavailable, so internal files
		// storage is used then.
		File dir = context.getExternalFilesDir(null);
		if (dir == null)
			dir = context.getFilesDir();
		// The trailing separator lets callers add a file name directly.
		return dir.getAbsolutePath() + File.separator;
	}

	public void mkdirs(String path) {
		// Any failure is ignored here, and a directory that already exists is left as is.
		new File(path).mkdirs();
	}

	/**
	 * 缓存目录下的文件
	 */
	public String getCachePath(String name) {
		return new File(context.getCacheDir(), name).getAbsolutePath();
	}

	/**
	 * 保存为JPEG，失败返回null
	 */
	public String saveJpgImage(String path, Bitmap bitmap) {
		try (FileOutputStream out = new FileOutputStream(path)) {
			// Quality 90; false from compress or any exception gives null, and the stream is
			// closed by try-with-resources in every case.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) ? path : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
