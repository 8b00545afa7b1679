/*
 * Wraps one SharedPreferences file named config behind a lazily created singleton. The typed put
 * or get is chosen by the runtime class of the value or default passed in. Every write goes
 * through a single shared Editor and is committed with apply, so memory updates at once while the
 * disk write happens in the background.
 */
package com.jalmeren.volute.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SPUtils {
	private static final String FILE_NAME = "config"; // 获取SP的名称
	private static SharedPreferences sharedPreferences;
	private static SharedPreferences.Editor editor;
	
	private static volatile SPUtils instance;

	/**
	 * 提供单例模式
	 */
	public static SPUtils getInstance(Context context) {
		// Double-checked locking on the volatile field creates the instance once; the Context
		// given on later calls is ignored.
		if (instance == null) {
			synchronized (SPUtils .class ) {
				if (instance == null)
					instance = new SPUtils (context);
			}
		}
		return instance;
	}

	// 传入上下文Context初始化SP
	private SPUtils(Context context) {
		sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}

	/**
	 * 保存首先根据类型判断，类型匹配的用put相应的方法保存
	 */
	public void put(String key, Object object) {
		// A String, Integer, Boolean, Float or Long is stored with its own type; anything else is
		// saved as its toString text. A null object throws NullPointerException at that call.
		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			editor.putString(key, object.toString());
		}
		editor.apply();
	}

	/**
	 * 获取保存数据
	 */
	public Object get(String key, Object object) {
		// The default's type picks the getter: for example, get("count", 0) calls getInt and
		// returns an Integer. Any other default, null included, reads a string with null as
		// fallback. Reading a key stored under another type throws ClassCastException from
		// SharedPreferences.
		if (object instanceof String) {
			return sharedPreferences.getString(key, (String) object);
		} else if (object instanceof Integer) {
			return sharedPreferences.getInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			return sharedPreferences.getBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			return sharedPreferences.getFloat(key, (Float) object);
		} else if (object instanceof Long) {
			return sharedPreferences.getLong(key, (Long) object);
		} else {
			return sharedPreferences.getString(key, null);
		}
	}

	/**
	 * 移除key对应的数据
	 */
	public void remove(String key) {
		editor.remove(key);
		editor.apply();
	}

	/**
	 * 清除所有数据
	 */
	public void clear() {
		editor.clear();
		editor.apply();
	}

	/**
	 * 判断key是否存在
	 */
	public boolean contains(String key) {
		return sharedPreferences.contains(key);
	}

	/**
	 * 获取所有数据
	 */
	public Map<String, ?> getAll() {
		return sharedPreferences.getAll();
	}

}
