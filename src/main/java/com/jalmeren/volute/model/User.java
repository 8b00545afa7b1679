/*
 * Holds account fields and keeps them in SPUtils as one Gson JSON string under the key "user",
 * which load reads back, save writes and clearAll removes.
 */
package com.jalmeren.volute.model;

import android.content.Context;

import com.google.gson.Gson;
import com.jalmeren.volute.util.SPUtils;

public class User {
	
	public String uniqueid;		// 游客登录的随机标识
	
	public String userid;		// 登录ID
	public String nickname;		// 昵称
	public String time;			// 注册时间
	public String password;		// 密码
	public String imgurl;		// 头像
	public String way;			// 是否是第三方登录
	public String thirdname;	// 第三方登录名称

	// 获取用户信息实体类
	public User load(Context context) {
		User user;
		String str = (String) SPUtils.getInstance(context).get("user", "");
		// An empty stored string means nothing was saved, so a new User with all fields null is
		// returned; load never reads this instance's own fields.
		if (str.equals("")) {
			user = new User();
		} else {
			Gson gson = new Gson();
			user = gson.fromJson(str, User.class);
		}
		return user;
	}
		
	// 保存用户信息实体类
	public void save(Context context) {
		// toString yields the Gson JSON of every field, so what save writes is exactly what load
		// parses.
		String str = toString();
		SPUtils.getInstance(context).put("user", str);
	}

    // 清空用户信息实体类
	public void clearAll(Context context) {
        SPUtils.getInstance(context).remove("user");
	}
	
	@Override
	public String toString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
	
}
