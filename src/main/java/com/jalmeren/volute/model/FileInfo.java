/*
 * Mutable bean shared by local photos, upload tasks and server works; fields that do not apply to
 * one use keep their defaults. Being Serializable lets it travel in Intent extras, as HomeFragment
 * sends it, and clone gives a field-by-field copy.
 */
package com.jalmeren.volute.model;

import java.io.Serializable;

/**
 * 图片信息：本地照片、上传任务和服务器作品共用
 */
public class FileInfo implements Serializable, Cloneable {

	/**
	 * Control.doConverter rewrites this to the copy made in the app's card directory.
	 */
	private String path;		// 本地路径
	private int width;
	private int height;
	private int angle;			// 照片角度
	private String name;		// 作者昵称
	private String header;		// 作者头像
	/**
	 * PhotoAdapter draws a theme-coloured border around checked items.
	 */
	private boolean checked;	// 是否选中
	private int shapeType;		// 0 宽于2:1，1 正好2:1
	private int type;			// 0 已上传，1 等待上传，2 上传中
	private int progress;		// 上传进度
	private int likes;
	private int browse;
	private int commentNum;
	/**
	 * Sent with a like request in HomeFragment.
	 */
	private String imgId;
	private String imgUrl;
	private String bigImgUrl;
	private String smallImgUrl;
	private String share;
	/**
	 * Set to true by HomeFragment only after the server confirms a like; the setter is named
	 * setIsLiked.
	 */
	private boolean isLiked;
	private boolean local;		// 是否本地图片
	/**
	 * Milliseconds; Control.doProcess gives server items falling values so that sorting by date
	 * descending keeps server order.
	 */
	private long date;

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Unreachable, since the class implements Cloneable; AssertionError marks that.
			throw new AssertionError(e);
		}
	}

	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }
	public int getWidth() { return width; }
	public void setWidth(int width) { this.width = width; }
	public int getHeight() { return height; }
	public void setHeight(int height) { this.height = height; }
	public int getAngle() { return angle; }
	public void setAngle(int angle) { this.angle = angle; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getHeader() { return header; }
	public void setHeader(String header) { this.header = header; }
	public boolean isChecked() { return checked; }
	public void setChecked(boolean checked) { this.checked = checked; }
	public int getShapeType() { return shapeType; }
	public void setShapeType(int shapeType) { this.shapeType = shapeType; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public int getProgress() { return progress; }
	public void setProgress(int progress) { this.progress = progress; }
	public int getLikes() { return likes; }
	public void setLikes(int likes) { this.likes = likes; }
	public int getBrowse() { return browse; }
	public void setBrowse(int browse) { this.browse = browse; }
	public int getCommentNum() { return commentNum; }
	public void setCommentNum(int commentNum) { this.commentNum = commentNum; }
	public String getImgId() { return imgId; }
	public void setImgId(String imgId) { this.imgId = imgId; }
	public String getImgUrl() { return imgUrl; }
	public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
	public String getBigImgUrl() { return bigImgUrl; }
	public void setBigImgUrl(String bigImgUrl) { this.bigImgUrl = bigImgUrl; }
	public String getSmallImgUrl() { return smallImgUrl; }
	public void setSmallImgUrl(String smallImgUrl) { this.smallImgUrl = smallImgUrl; }
	public String getShare() { return share; }
	public void setShare(String share) { this.share = share; }
	public boolean isLiked() { return isLiked; }
	public void setIsLiked(boolean isLiked) { this.isLiked = isLiked; }
	public boolean isLocal() { return local; }
	public void setLocal(boolean local) { this.local = local; }
	public long getDate() { return date; }
	public void setDate(long date) { this.date = date; }
}
