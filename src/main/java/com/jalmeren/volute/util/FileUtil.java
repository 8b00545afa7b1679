/*
 * Scans the device's MediaStore images and sorts each decodable picture into a panorama list or an
 * ordinary list by its size and orientation. Both lists and the icon path are static, so every
 * caller shares them. init must run before the getters: it clears both lists and finds icon.png in
 * the app directory, copying it there from assets if absent. The scan then fills the lists. The
 * remaining helpers build that directory, test for files and copy files in 1024-byte chunks,
 * returning null on failure.
 */
package com.jalmeren.volute.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalmeren.volute.R;
import com.jalmeren.volute.model.FileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

	private static FileUtil instance = null;
	private static Context mContext;

	private FileUtil() {}

	public static FileUtil getInstance(Context context) {
		// The context is stored statically on each call, so all methods use the context of the
		// most recent caller.
		mContext = context;
		if (instance == null) {
			return new FileUtil();
		}
		return instance;
	}

	private static List<FileInfo> listPanoramaAll = new ArrayList<>(); // 全景图片
	private static List<FileInfo> listAll = new ArrayList<>(); // 全部图片
    private static String icon = null; // icon图标

	/**
	 * 初始加载图片LIST
	 */
	public void init() {

		// The lists are static, so clearing first stops a repeated init from adding the same
		// images twice.
		listPanoramaAll.clear();
		listAll.clear();

        // 查看CARD目录下是否有icon.png，没有则从ASSETS拷贝一个到CARD目录
        icon = checkFile("icon.png");
        // checkFile returns null when icon.png is absent; findIcon also returns null when the copy
        // fails, and icon then stays null.
        if (icon == null) icon = findIcon("icon.png");

        // 查看本地图片
        findAllPhotoList();
	}

    /**
     * 查找本地相册图片
     */
	private void findAllPhotoList() {
        // 得到Content的uri
		Uri ImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // 得到_id,_data,修改时间,宽,高,方向这6个属性.
		String[] ImageProjection = new String[] { MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DATE_MODIFIED,
				MediaStore.Images.Media.WIDTH,
				MediaStore.Images.Media.HEIGHT,
				MediaStore.Images.Media.ORIENTATION };
        // 调用contentResolver ,并查询得到cursor
		Cursor ImageCursor = mContext.getContentResolver().query(ImageUri,
                ImageProjection, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// 游标转移，得到cursor列数不为零
		if (ImageCursor != null && ImageCursor.getCount() > 0) {
			// The query sorts by DATE_MODIFIED descending, so both lists hold the newest images
			// first.
			while (ImageCursor.moveToNext()) {
                // 得到width,height,orientation,data属性的索引
				int photoindex = ImageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				int photoIdWidth = ImageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH);
				int photoIdHeight = ImageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT);
				int photoIdAngle = ImageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION);
                // 通过索引得到相应的值
				int angle = ImageCursor.getInt(photoIdAngle); // 照片角度
				String path = ImageCursor.getString(photoindex); // 照片路径
				int width = ImageCursor.getInt(photoIdWidth); // 照片的宽
				int height = ImageCursor.getInt(photoIdHeight); // 照片的高

                // 判断是否是图片
				boolean isImage = isImage(path);
				if (isImage) {
					// With inJustDecodeBounds set, decodeFile reads only the header and fills
					// outWidth and outHeight without decoding pixels.
					if (width == 0) { // 部分手机读取的图片的宽和高等于0（./(ㄒoㄒ)/~~）
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(path, options);

                        width = options.outWidth;
						height = options.outHeight;
                        options.inJustDecodeBounds = false;
					}

					FileInfo item = new FileInfo();
					item.setPath(path);
					item.setWidth(width);
					item.setHeight(height);
					item.setAngle(angle);
					item.setName(mContext.getString(R.string.album));
					item.setChecked(false);

                    // 判断是否是2:1或宽高比大于2:1
					if (checkSphericalPhoto(width, height, angle)) {
						item.setShapeType(1);
						listPanoramaAll.add(item);
                    } else if (checkOverAllPhoto(width, height, angle)) {
                        item.setShapeType(0);
                        listPanoramaAll.add(item);
                    } else {
						listAll.add(item);
					}
				}
			}
		}
        // The cursor is closed whether or not it had rows.
        if (ImageCursor != null)
        ImageCursor.close();
	}

    /**
     * 从assets拷贝文件到card目录
     * @param filename	文件名
     * @return			拷贝后的路径，失败返回null
     */
    public String findIcon(String filename) {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        String filepath = null;
        try {
            // getCardPath asks CacheUtil to create the directory before the output file is opened.
            filepath = getCardPath() + filename;
            inputStream = mContext.getAssets().open(filename);
            File file = new File(filepath);
            fileOutputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, bytesRead);
            }
            fileOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            filepath = null; // 拷贝失败清空icon
        } finally {
            try {
                if (inputStream != null) inputStream.close();
                if (fileOutputStream != null) fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return filepath;
    }


	/**
	 * 获得card目录
	 * @return 目录
	 */
	public String getCardPath() {
		// The package name is appended straight after the base dir with no separator added between
		// them, so the result is baseDir + packageName + separator.
		String path = CacheUtil.getInstance(mContext).getBaseDir();
		path = path + mContext.getPackageName() + File.separator;

		CacheUtil.getInstance(mContext).mkdirs(path);
		return path;
	}

	/**
	 * 获得全景图
	 * @return list
	 */
	public List<FileInfo> getPanoramaAll() {
		// Each call unchecks every panorama item in place, so the checked state held by anyone
		// sharing this list is reset too.
		if (listPanoramaAll.size() > 0) {
			for (FileInfo fi : listPanoramaAll)
				fi.setChecked(false);
		}
		return listPanoramaAll;
	}

    /**
     * 获得全部图
     * @return list
     */
	public List<FileInfo> getListAll() {
		// Returns the static list itself; changes a caller makes are seen by all callers until the
		// next init.
		return listAll;
	}

    /**
     * 获得icon图
     * @return 路径
     */
    public String getIcon() {
        return icon;
    }

	/**
	 * 判断文件是否是图片
	 * @param filePath	文件路径
	 * @return	是否是图片
	 */
	private boolean isImage(String filePath) {
		boolean result = false;
		// 如果文件存在
		if (isExist(filePath)) {
			// 只解析图片尺寸
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);

			// BitmapFactory leaves outWidth and outHeight at -1 when the file cannot be decoded,
			// so such files are not treated as images.
			if (options.mCancel || options.outWidth == -1
					|| options.outHeight == -1) {
				result = false;
			} else {
				result = true;
			}
		}

		return result;
	}

    /**
     * 判断图片宽高比是否大于2:1 符合条件返回true
     * @param width		宽
     * @param height	高
     * @param angle		角度
     * @return			符合条件返回true
     */
    private boolean checkOverAllPhoto(int width, int height, int angle) {
        // At angle 90 or 270 the ratio is taken as height over width, at 0 or 180 as width over
        // height; any other angle never matches. Example: width 1500, height 4000, angle 90 gives
        // 2.67 and passes.
        return height != 0 && width != 0
                && ((angle == 270 || angle == 90) && height / (float) width > 2 && height > 1000 ||
		            (angle == 0 || angle == 180) && width / (float) height > 2 && width > 1000);
	}

	/**
	 * 判断图片是否是2:1 符合条件返回true
	 * @param width		宽
	 * @param height	高
	 * @param angle		角度
	 * @return			符合条件返回true
	 */
	private boolean checkSphericalPhoto(int width, int height, int angle) {
		// Uses exact float equality, so 4000x2000 passes but 4001x2000 (ratio 2.0005) fails here
		// and is then caught by checkOverAllPhoto.
		return height != 0 && width != 0
                && ((angle == 270 || angle == 90) && height / (float) width == 2 && height > 1000 ||
		            (angle == 0 || angle == 180) && width / (float) height == 2 && width > 1000);
	}

	/**
	 * 文件是否存在
	 * @param fileName	文件名
	 * @return			是否存在
	 */
	public boolean isExist(String fileName) {
		File file = new File(fileName);
		return file.exists();
	}

    /**
     * 查找本地是否有相应图片
     * @param filename	文件名
     * @return			返回路径
     */
    public String checkFile(String filename) {
        // Looks only in the directory from getCardPath, which also creates that directory as a
        // side effect.
        String path = getCardPath() + filename;
        if (!isExist(path))
            path = null;
        return path;
    }

	/**
	 * 拷贝文件
	 * @param oldPath	旧路径
	 * @param newPath	新路径
	 */
	public String copyFile(String oldPath, String newPath) {
		// Returns newPath when the copy finishes, or null if the source is missing or any
		// exception occurs; a file already at newPath is overwritten, and a copy that fails
		// partway can leave a partial file there.
		try {
			int byteread;
			File oldFile = new File(oldPath);

			// 如果旧文件存在
			if (oldFile.exists()) {
				File file = new File(newPath);

				// Both streams are closed whether the copy ends or fails.
				try (InputStream inStream = new FileInputStream(oldPath);
					 FileOutputStream fs = new FileOutputStream(file)) {
					byte[] buffer = new byte[1024];
					while ((byteread = inStream.read(buffer)) != -1) {
						fs.write(buffer, 0, byteread);
					}
					fs.flush();
				}
			} else {
				newPath = null;
			}
		} catch (Exception e) {
			newPath = null;
			e.printStackTrace();
		}
		return newPath;
	}

}
