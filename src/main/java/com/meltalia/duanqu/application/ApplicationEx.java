/*
 * Creates the ActivityStack singleton as the application process starts and keeps a reference to
 * it.
 */
package com.meltalia.duanqu.application;

import android.app.Application;

public class ApplicationEx extends Application {
	private ActivityStack activityStack = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化ActivityStack实例
		this.activityStack = ActivityStack.getInstance();
	}
}
