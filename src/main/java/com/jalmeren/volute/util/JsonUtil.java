/*
 * Converts between the app's FileInfo and Comment models and JSON text using org.json. One method
 * serializes a FileInfo's path, size and angle, and the others parse server replies. Each parser
 * returns an empty or partly filled result instead of throwing: null or empty input skips parsing,
 * a JSONException is printed, and any other Throwable is dropped silently. The list parsers fill
 * fresh FileInfo objects and derive each local path from the image URL through Control.getPath,
 * while toFileObject fills the FileInfo it is given.
 */
package com.jalmeren.volute.util;

import com.jalmeren.volute.BaseApplication;
import com.jalmeren.volute.Control;
import com.jalmeren.volute.model.Comment;
import com.jalmeren.volute.model.FileInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	/**
	 * Builds an object with four keys. A null path is written as an empty string, and a null
	 * fileinfo gives filepath "" with width, height and angle all 0. The return inside finally
	 * hands back whatever was put before any JSONException.
	 */
	public static String toJson(FileInfo fileinfo) {
		JSONObject js = new JSONObject();
		try {
			if (fileinfo != null) {
				if (fileinfo.getPath() != null) {
					js.put("filepath", fileinfo.getPath());
				}else {
					js.put("filepath", "");
				}
				js.put("width", fileinfo.getWidth());
				js.put("height", fileinfo.getHeight());
				js.put("angle", fileinfo.getAngle());
			}else {
				js.put("filepath", "");
				js.put("width", 0);
				js.put("height", 0);
				js.put("angle", 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			return js.toString();
		}
	}
	
	/**
	 * Reads content as an object whose data field holds the image record; optString turns a nested
	 * object into its JSON text, which is then parsed again. If data is missing it becomes "" and
	 * the second parse throws, leaving fileINfo untouched. Fields absent from the record are set
	 * to "". A null fileINfo with non-empty content makes the first setter throw; that Throwable
	 * is swallowed and null is returned.
	 */
	public static FileInfo toFileObject(FileInfo fileINfo,String content) {
		if(content != null && !content.equals("")) {
			try {
				JSONObject jo = new JSONObject(content);
				String data = jo.optString("data");
				JSONObject jo2 = new JSONObject(data);
				
				fileINfo.setImgId(jo2.optString("imageid"));
				fileINfo.setImgUrl(jo2.optString("img"));
				fileINfo.setBigImgUrl(jo2.optString("big_img"));
				fileINfo.setSmallImgUrl(jo2.optString("sm_img"));
				fileINfo.setShare(jo2.optString("share"));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Throwable e) {
			}
			
		} 
		return fileINfo;
	}
	
	public static Map<String,Object> toMap_msg(String content){
		Map<String,Object> map = new HashMap<>();
		if(content != null && !content.equals("")) {
			try {
				JSONObject jo = new JSONObject(content);
				
				// optInt yields 0 both for a missing error_code and for a real 0, and data is kept
				// as raw text for a later parse.
				map.put("error_code", jo.optInt("error_code"));
				map.put("msg", jo.optString("msg"));
				map.put("data", jo.optString("data"));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Throwable e) {
			}
			
		} 
		return map;
	}
	
	/**
	 * Reads userid, nickname and imgurl as strings, each "" when absent; toMap_login extracts
	 * exactly the same three keys.
	 */
	public static Map<String, Object> toMap_reg(String content) {
		Map<String, Object> map = new HashMap<>();
		if (content != null && !content.equals("")) {
			try {
				JSONObject jo = new JSONObject(content);
				
				map.put("userid", jo.optString("userid"));
				map.put("nickname", jo.optString("nickname"));
				map.put("imgurl", jo.optString("imgurl"));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Throwable e) {
			}

		}
		return map;
	}
	
	
	public static Map<String, Object> toMap_login(String content) {
		Map<String, Object> map = new HashMap<>();
		if (content != null && !content.equals("")) {
			try {
				JSONObject jo = new JSONObject(content);
				
				map.put("userid", jo.optString("userid"));
				map.put("nickname", jo.optString("nickname"));
				map.put("imgurl", jo.optString("imgurl"));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Throwable e) {
			}
			
		}
		return map;
	}
	
	/**
	 * Keyed by uniqueid instead of userid, and adds thirdname.
	 */
	public static Map<String, Object> toMap_third(String content) {
		Map<String, Object> map = new HashMap<>();
		if (content != null && !content.equals("")) {
			try {
				JSONObject jo = new JSONObject(content);
				
				map.put("uniqueid", jo.optString("uniqueid"));
				map.put("nickname", jo.optString("nickname"));
				map.put("thirdname", jo.optString("thirdname"));
				map.put("imgurl", jo.optString("imgurl"));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Throwable e) {
			}
			
		}
		return map;
	}
	
	/**
	 * Reads both userid and uniqueid, and keeps way as a string.
	 */
	public static Map<String, Object> toMap_token(String content) {
		Map<String, Object> map = new HashMap<>();
		if (content != null && !content.equals("")) {
			try {
				JSONObject jo = new JSONObject(content);
				
				map.put("userid", jo.optString("userid"));
				map.put("uniqueid", jo.optString("uniqueid"));
				map.put("nickname", jo.optString("nickname"));
				map.put("imgurl", jo.optString("imgurl"));
				map.put("way", jo.optString("way"));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Throwable e) {
			}
			
		}
		return map;
	}
	
	/**
	 * Expects content to be a top-level array. Each element is cast to JSONObject; an element that
	 * is not an object throws, the catch ends the loop, and the items built before it are still
	 * returned.
	 */
	public static List<FileInfo> toMap_world(String content) {
		List<FileInfo> list_worldInfo = new ArrayList<>();
		if (content != null && !content.equals("")) {
			try {
				JSONArray json = new JSONArray(content);
				
				// Prints the whole parsed array only when Logs.isLog is on.
				Logs.e("array = " + json);
				for (int i = 0; i < json.length(); i++) {
					JSONObject jo = (JSONObject) json.opt(i);
					
					FileInfo worldInfo = new FileInfo();
					
					worldInfo.setImgId(jo.optString("imgid"));
					worldInfo.setImgUrl(jo.optString("img"));
					worldInfo.setBigImgUrl(jo.optString("big_img"));
					worldInfo.setName(jo.optString("nickname"));
					worldInfo.setHeader(jo.optString("imgurl"));
					// Likes and pv may arrive as strings. A missing or non-numeric value reads as 0.
					worldInfo.setLikes(jo.optInt("likes"));
					worldInfo.setBrowse(jo.optInt("pv"));
					worldInfo.setCommentNum(jo.optInt("comment_num"));
					worldInfo.setShare(jo.optString("share"));
					worldInfo.setWidth(jo.optInt("width"));
					worldInfo.setHeight(jo.optInt("height"));
					
					// Every parsed item starts unchecked.
					worldInfo.setChecked(false);
					
					// The path is derived from the image URL set above, so setImgUrl must run
					// before this call.
					String path = Control.getPath(worldInfo.getImgUrl());
					worldInfo.setPath(path);
					
					
					list_worldInfo.add(worldInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Throwable e) {
			}
			
		}
		return list_worldInfo;
	}

	/**
	 * Parses the current user's own images. The id comes from id rather than imgid, and imgurl
	 * fills the small image URL. The author name and avatar come from BaseApplication.user instead
	 * of the record. If BaseApplication.user is null, the first item throws and an empty list is
	 * returned.
	 */
	public static List<FileInfo> toMap_my(String content) {
		List<FileInfo> list_worldInfo = new ArrayList<>();
		if (content != null && !content.equals("")) {
			try {
				JSONArray json = new JSONArray(content);
				for (int i = 0; i < json.length(); i++) {
					JSONObject jo = (JSONObject) json.opt(i);
					
					FileInfo worldInfo = new FileInfo();
					
					worldInfo.setImgId(jo.optString("id"));
					worldInfo.setImgUrl(jo.optString("img"));
					worldInfo.setSmallImgUrl(jo.optString("imgurl"));
					worldInfo.setLikes(jo.optInt("likes"));
					worldInfo.setBrowse(jo.optInt("pv"));
					worldInfo.setCommentNum(jo.optInt("comment_num"));
					worldInfo.setShare(jo.optString("share"));

					worldInfo.setWidth(jo.optInt("width"));
					worldInfo.setHeight(jo.optInt("height"));
					// Angle, liked and checked flags are reset rather than read from the reply.
					worldInfo.setAngle(0);
					
					worldInfo.setName(BaseApplication.user.nickname);
					worldInfo.setHeader(BaseApplication.user.imgurl);
					worldInfo.setIsLiked(false);
					worldInfo.setChecked(false);
					
					String path = Control.getPath(worldInfo.getImgUrl());
					worldInfo.setPath(path);
					
					list_worldInfo.add(worldInfo);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Throwable e) {
			}
		}
		return list_worldInfo;
	}

	/**
	 * Maps each array element's imgurl, nickname and content into a Comment; the same cast and
	 * partial-result rules as toMap_world apply.
	 */
	public static List<Comment> toMap_commentlist(String content) {
		List<Comment> list = new ArrayList<>();
		if (content != null && !content.equals("")) {
			try {
				JSONArray json = new JSONArray(content);
				
				for (int i = 0; i < json.length(); i++) {
					JSONObject jo = (JSONObject) json.opt(i);
					
					Comment comment = new Comment();
					
					comment.setHeader(jo.optString("imgurl"));
					comment.setName(jo.optString("nickname"));
					comment.setComment(jo.optString("content"));
					
					list.add(comment);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Throwable e) {
			}
			
		}
		return list;
	}

}
