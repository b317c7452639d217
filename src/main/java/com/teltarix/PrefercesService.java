/*
 * Stores a single string under the key "ywy" in the app-private preferences file "itcast", and
 * reads it back. getPreferences returns a one-entry map, with an empty string when nothing has
 * been saved.
 */
package com.teltarix;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class PrefercesService {
	private Context context;

	public PrefercesService(Context context) {
		this.context = context;
	}

	/**
	 * 保存用户信息到xml文件
	 * 
	 * @param ywy
	 */
	public void save(String ywy) {
		SharedPreferences preferences = context.getSharedPreferences("itcast",
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("ywy", ywy);
		// commit writes synchronously; its boolean result is ignored.
		editor.commit();
	}

	/**
	 * 获得xml文件的内容
	 * 
	 * @return 返回一个Map，保存文件内容
	 */
	public Map<String, String> getPreferences() {
		SharedPreferences pre = context.getSharedPreferences("itcast",
				context.MODE_PRIVATE);
		Map<String, String> params = new HashMap<String, String>();
		params.put("ywy", pre.getString("ywy", ""));
		return params;
	}
}
