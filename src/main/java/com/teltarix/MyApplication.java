/*
 * Keeps the Application instance in a static field for getInstance, and collects every activity
 * passed to addActivity in a list.
 */
package com.teltarix;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用程序对象：保存自身实例，并记录打开过的Activity。
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	private List<Activity> activityList = new LinkedList<Activity>();

	public static MyApplication getInstance() {
		// Returns null until onCreate has run.
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	// 添加Activity到容器中
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
}
