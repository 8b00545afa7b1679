/*
 * Stores and reads per-user FileInfo records in two SQLite tables reached through DBManager.
 * UploadList holds pending uploads keyed by userid and path, and MyList holds already-uploaded
 * works keyed by userid and imgid. The batch writers look for a matching row with
 * checkColumnExists and then either insert or update it. Every selection string comes from
 * getSqlStr, so its "column = ?" placeholders line up with the argument arrays. The readers walk a
 * cursor into new FileInfo objects, fill the author name and avatar from BaseApplication.user, and
 * close the cursor in finally; one shared instance is kept in the static field handed out by
 * db(context).
 */
package com.jalmeren.volute.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalmeren.volute.BaseApplication;
import com.jalmeren.volute.model.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库管理
 *
 */
public class DBUtil {

	//上下文
	private Context context;

	//实例
	private static DBUtil db;

	/**
	 * 构造方法
	 *
	 */
	public DBUtil(Context context) {
		this.context = context;
		// Opens the DBManager for this context before any method asks DBManager.db(context) for
		// the database.
		DBManager.getInstance(context).open();
	}

	//获取本类实例
	public static DBUtil db(Context context){
		// Creates the instance lazily on the first call; later calls ignore their context and
		// reuse the first one's.
		if(db == null)
			db = new DBUtil(context);
		return db;
	}

	/**
	 * 插入或更新上传列表
	 */
	public void insertOrReplaceUpload(String userid, List<FileInfo> infos){
		final SQLiteDatabase db = DBManager.db(context);
		if(infos != null){
			for(FileInfo info : infos){
				ContentValues values = new ContentValues();
				values.put("userid", userid);
				values.put("path", info.getPath());
				values.put("likes", info.getLikes());
				values.put("browse", info.getBrowse());
				values.put("width", info.getWidth());
				values.put("height", info.getHeight());
				values.put("angle", info.getAngle());
				values.put("type", info.getType());
				values.put("progress", info.getProgress());

				// Yields "userid = ? and path = ?", whose placeholder order matches selectionArgs
				// below.
				StringBuffer selection = getSqlStr(new String[]{
						"userid",
						"path",
				});
				String[] selectionArgs = {userid, info.getPath()};
				// Gives 0 when no row exists for this user and path, or when the lookup throws,
				// and 1 otherwise. An existing row is therefore overwritten instead of duplicated,
				// and two entries in infos with the same path leave only the later one's values.
				int result = checkColumnExists(db, "UploadList", selection, selectionArgs);
				if(result == 0)
					db.insert("UploadList", null, values);
				else
					db.update("UploadList", values, selection.toString(), selectionArgs);
			}
		}
	}

	/**
	 * 删除上传列表
	 */
	public boolean deleteUpload(String userid, String path){
		SQLiteDatabase db = DBManager.db(context);
		boolean result = false;
		try {
			// Returns true whenever the statement runs without throwing, even if no row matched.
			String sql = "delete from UploadList where userid = ? and path = ?";
			db.execSQL(sql, new Object[]{userid, path});
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 更新上传状态
	 */
	public void updateUpload(String userid, FileInfo info){
		SQLiteDatabase db = DBManager.db(context);
		try {
			ContentValues values = new ContentValues();
			// Only the type column is written, and all other stored columns keep their values; if
			// no row matches, nothing is created.
			values.put("type", info.getType());

			StringBuffer selection = getSqlStr(new String[]{
					"userid",
					"path",
			});
			String[] selectionArgs = {userid, info.getPath()};
			db.update("UploadList", values, selection.toString(), selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询上传列表
	 */
	public List<FileInfo> queryUploading(String userid){
		SQLiteDatabase db = DBManager.db(context);
		List<FileInfo> list = new ArrayList<>();
		Cursor cursor = null;
		try{
			// Only rows with a positive type are returned, highest type first; rows with type 0 or
			// below stay in the table but are skipped.
			String sql = "select * from UploadList where userid = ? and type > 0 order by type desc";
			cursor = db.rawQuery(sql, new String[]{userid});
			// On an empty result moveToFirst fails, isAfterLast is already true, and the loop is
			// skipped, so an empty list is returned.
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				FileInfo info = new FileInfo();
				info.setLikes(cursor.getInt(cursor.getColumnIndex("likes")));
				info.setBrowse(cursor.getInt(cursor.getColumnIndex("browse")));
				// UploadList keeps only the local path, so that one value fills the image, big
				// image, small image and path fields.
				info.setImgUrl(cursor.getString(cursor.getColumnIndex("path")));
				info.setBigImgUrl(cursor.getString(cursor.getColumnIndex("path")));
				info.setSmallImgUrl(cursor.getString(cursor.getColumnIndex("path")));
				info.setPath(cursor.getString(cursor.getColumnIndex("path")));

				info.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
				info.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
				info.setAngle(cursor.getInt(cursor.getColumnIndex("angle")));
				info.setType(cursor.getInt(cursor.getColumnIndex("type")));
				info.setProgress(cursor.getInt(cursor.getColumnIndex("progress")));
				// If anything in the loop throws, the exception is only printed, and the list
				// holds the rows read up to that point.
				info.setHeader(BaseApplication.user.imgurl);
				info.setName(BaseApplication.user.nickname);
				info.setChecked(false);
				info.setLocal(true);
				list.add(info);
				cursor.moveToNext();
			}
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 已上传列表
	 */
	public void insertOrReplaceUploadList(String userid, List<FileInfo> infos){
		final SQLiteDatabase db = DBManager.db(context);
		if(infos != null){
			for(FileInfo info : infos){
				ContentValues values = new ContentValues();
				values.put("userid", userid);
				values.put("imgid", info.getImgId());
				values.put("img", info.getImgUrl());
				values.put("path", info.getPath());
				values.put("imgurl", info.getSmallImgUrl());
				values.put("likes", info.getLikes());
				values.put("pv", info.getBrowse());
				values.put("comment_num", info.getCommentNum());
				values.put("share", info.getShare());
				values.put("width", info.getWidth());
				values.put("height", info.getHeight());
				// The flag is stored as the integer 1 or 0, and queryUploadList reads it back the
				// same way.
				if(info.isLiked())
					values.put("isliked", 1);
				else
					values.put("isliked", 0);
				values.put("date", info.getDate());

				StringBuffer selection = getSqlStr(new String[]{
						"userid",
						"imgid",
				});
				String[] selectionArgs = {userid, info.getImgId()};
				// The key here is userid plus imgid, so an image whose path changed still replaces
				// its old row.
				int result = checkColumnExists(db, "MyList", selection, selectionArgs);
				if(result == 0)
					db.insert("MyList", null, values);
				else
					db.update("MyList", values, selection.toString(), selectionArgs);
			}
		}
	}

	/**
	 * 添加进已上传列表
	 */
	public void insertUploadList(String userid, FileInfo info){
		// Inserts without checking for an existing row; a null info writes nothing.
		final SQLiteDatabase db = DBManager.db(context);
		if(info != null){
			ContentValues values = new ContentValues();
			values.put("userid", userid);
			values.put("imgid", info.getImgId());
			values.put("img", info.getImgUrl());
			values.put("path", info.getPath());
			values.put("imgurl", info.getSmallImgUrl());
			values.put("likes", info.getLikes());
			values.put("pv", info.getBrowse());
			values.put("comment_num", info.getCommentNum());
			values.put("share", info.getShare());
			values.put("width", info.getWidth());
			values.put("height", info.getHeight());
			if(info.isLiked())
				values.put("isliked", 1);
			else
				values.put("isliked", 0);
			values.put("date", info.getDate());
			db.insert("MyList", null, values);
		}
	}

	/**
	 * 删除作品列表
	 */
	public boolean deleteUploadList(){
		boolean result = false;
		try {
			// Any exception is swallowed without logging, and false is returned.
			result = DBManager.getInstance(context).delete("MyList");
		} catch (Exception e) {}
		return result;
	}

	/**
	 * 更新作品状态
	 */
	public void updateUploadList(String userid, FileInfo info){
		SQLiteDatabase db = DBManager.db(context);
		try {
			ContentValues values = new ContentValues();
			// Only the counters, like flag and date change; paths, size and share keep their
			// stored values.
			values.put("likes", info.getLikes());
			values.put("pv", info.getBrowse());
			values.put("comment_num", info.getCommentNum());
			if(info.isLiked())
				values.put("isliked", 1);
			else
				values.put("isliked", 0);
			values.put("date", info.getDate());

			StringBuffer selection = getSqlStr(new String[]{
					"userid",
					"imgid",
			});
			String[] selectionArgs = {userid, info.getImgId()};
			db.update("MyList", values, selection.toString(), selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询已上传列表
	 */
	public List<FileInfo> queryUploadList(String userid){
		SQLiteDatabase db = DBManager.db(context);
		List<FileInfo> list = new ArrayList<>();
		Cursor cursor = null;
		try{
			// Newest works come first, ordered by the stored long date.
			String sql = "select * from MyList where userid = ? order by date desc";
			cursor = db.rawQuery(sql, new String[]{userid});
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				FileInfo info = new FileInfo();
				info.setImgId(cursor.getString(cursor.getColumnIndex("imgid")));
				info.setImgUrl(cursor.getString(cursor.getColumnIndex("img")));
				info.setPath(cursor.getString(cursor.getColumnIndex("path")));
				info.setSmallImgUrl(cursor.getString(cursor.getColumnIndex("imgurl")));
				info.setLikes(cursor.getInt(cursor.getColumnIndex("likes")));
				info.setBrowse(cursor.getInt(cursor.getColumnIndex("pv")));
				info.setCommentNum(cursor.getInt(cursor.getColumnIndex("comment_num")));
				info.setShare(cursor.getString(cursor.getColumnIndex("share")));
				info.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
				info.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
				// Any stored value other than 1 reads as not liked.
				if(cursor.getInt(cursor.getColumnIndex("isliked")) == 1)
					info.setIsLiked(true);
				else
					info.setIsLiked(false);
				info.setDate(cursor.getLong(cursor.getColumnIndex("date")));
				// MyList stores no angle, so every work read from it gets 0.
				info.setAngle(0);
				info.setName(BaseApplication.user.nickname);
				info.setHeader(BaseApplication.user.imgurl);
				info.setChecked(false);
				list.add(info);
				cursor.moveToNext();
			}
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 查询数据是否存在
	 */
	private int checkColumnExists(SQLiteDatabase db, String tableName, StringBuffer selection, String[] selectionArgs) {
		Cursor cursor = null;
		int result = 0;
		try {
			String sql = "select * from " + tableName
					+ " where " + (selection == null ? null : selection.toString());
			// The keys are bound as arguments rather than spliced into the SQL, so only the column
			// names come from selection.
			cursor =  db.rawQuery(sql, selectionArgs);
			if (cursor == null)
				return 0;
			if(!cursor.moveToFirst())
				return 0;
			// Only whether at least one row exists matters; no row contents are read.
			result = 1;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * 拼接SQL查询语句
	 */
	private StringBuffer getSqlStr(String[] keys){
		// For example, {"userid", "imgid"} becomes "userid = ? and imgid = ?"; null or empty keys
		// give an empty buffer.
		StringBuffer selection = new StringBuffer();
		if(keys != null){
			for(int i = 0; i < keys.length; i++){
				selection.append(keys[i]);
				selection.append(" = ?");
				if(i != keys.length - 1)
					selection.append(" and ");
			}
		}
		return selection;
	}
}
