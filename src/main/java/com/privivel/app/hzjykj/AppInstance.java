/*
 * Eager process-wide singleton holding the open screens and the login session. Screens register
 * themselves in onCreate, and currentActivity and getMainAppActivity scan from newest to oldest.
 * exit finishes every registered screen and empties the list.
 */
package com.privivel.app.hzjykj;

import android.app.Activity;

import com.privivel.app.hzjykj.domain.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局单例：打开的界面、登录用户、会话和扫码结果
 */
public class AppInstance {
	private static final AppInstance instance = new AppInstance();

	/**
	 * Kept in opening order; entries leave only through exit, so it can still hold finished
	 * screens.
	 */
	private List<Activity> activityList = new ArrayList<Activity>();
	private UserInfo userInfo;// 登录用户
	private String userContext;// 会话(登录ID)
	private String barcode = "";// 扫码结果

	private AppInstance() {
	}

	public static AppInstance getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		// Adding an instance that is already listed is ignored.
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	// 最新的未关闭界面
	public Activity currentActivity() {
		for (int i = activityList.size() - 1; i >= 0; i--) {
			Activity a = activityList.get(i);
			// Skips screens that are closing or gone, so with [A, B] where B is finishing this
			// returns A.
			if (!a.isFinishing() && !a.isDestroyed()) {
				return a;
			}
		}
		return null;
	}

	public MainAppActivity getMainAppActivity() {
		for (int i = activityList.size() - 1; i >= 0; i--) {
			if (activityList.get(i) instanceof MainAppActivity) {
				return (MainAppActivity) activityList.get(i);
			}
		}
		return null;
	}

	// 关闭所有界面
	public void exit() {
		for (Activity a : activityList) {
			a.finish();
		}
		activityList.clear();
	}

	public void exitApp(Activity activity) {
		activity.finish();
		exit();
	}

	// 回到未登录状态
	public void retLogin() {
		exit();
		userInfo = null;
		userContext = null;
		// Reset to "" rather than null, matching the initial value.
		barcode = "";
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public String getUserContext() {
		return userContext;
	}

	public void setUserContext(String userContext) {
		this.userContext = userContext;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
}
