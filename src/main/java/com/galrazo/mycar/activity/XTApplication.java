/*
 * Keeps a process-wide handle to the application and a list of activities, so exit() can finish
 * every activity registered through addActivity at once and then forget them.
 */
package com.galrazo.mycar.activity;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用入口，记录打开的Activity，退出时统一关闭
 */
public class XTApplication extends Application {

	private static XTApplication instance;

	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static XTApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭所有记录的Activity
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
