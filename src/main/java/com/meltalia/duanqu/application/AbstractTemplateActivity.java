package com.meltalia.duanqu.application;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTemplateActivity extends Activity{
	
	private List<Dialog> dialogs;
	
	
	/**
	 * Returns null when the activity is finishing, since no dialog is created then; callers must
	 * handle that.
	 */
	public final ProgressDialog showProgressDialog(int resId){
		ProgressDialog dialog = null;
		//is the activity still running or it is finishing
		if(!isFinishing()){ 
			if(null == dialogs){
				dialogs = new ArrayList<Dialog>();
			}
			String message = getString(resId);
			dialog = new ProgressDialog(this);
			dialog.setMessage(message);
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialogs.add(dialog);
			dialog.show();
		}
		return dialog;
	}

	/**
	 * Registers a receiver for the app's own broadcasts. The RECEIVER_NOT_EXPORTED flag exists from
	 * API 33; it keeps broadcasts from other apps from reaching the receiver.
	 */
	protected final void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	
	
	/**
	 * Only tracked dialogs get cancelled: if no dialog was ever shown, the list is null and
	 * nothing happens.
	 */
	public final void dismissDialog(Dialog dialog){
		if(dialogs != null){
			dialogs.remove(dialog);
			if(dialog != null){
				dialog.cancel();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// 将当前的Activity加入到列表中
		ActivityStack.getInstance();
		ActivityStack.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		//close all dialogs still showing
		if(dialogs != null){
			// Walks backwards because dismissDialog removes each entry from the list being walked.
			for(int index = dialogs.size() - 1; index >= 0; index --){
				Dialog dialog = dialogs.get(index);
				dismissDialog(dialog);
			}
		}
		
		// 将当前的Activity从列表中删除
		ActivityStack.getInstance();
		ActivityStack.removeActivity(this);
	}
	
}
