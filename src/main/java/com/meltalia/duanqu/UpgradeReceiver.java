/*
 * Receives the broadcast sent when the user taps the upgrade notification. It starts the package
 * installer only when the reported downloaded size equals the total size, then cancels the
 * download notification.
 */
package com.meltalia.duanqu;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.es.common.PackageFileProvider;
import com.meltalia.duanqu.util.FileStorage;

import java.io.File;

/**
 * 主要是用于安装应用
 *
 */
public class UpgradeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		long readsize = intent.getLongExtra("readsize", 0);
		long length = intent.getLongExtra("length", 0);
		// The start notification sends 0 and 0, so a tap on it shows "not complete". With 500 of
		// 1000 bytes it also stops here, and 1000 of 1000 goes on to install.
		if ((readsize == 0) || (length == 0) || (readsize != length)) {
			Toast.makeText(context, R.string.notify_upgrade_nocomplete, Toast.LENGTH_SHORT).show();
			return;
		}
		String apkname = intent.getStringExtra("apkname");
		String apkfilepath = "";
		// The file is looked for in external storage when it is mounted, otherwise in the app's
		// internal files directory.
		if(FileStorage.isExternalStorageMounted())
			apkfilepath = FileStorage.baseDir + "/duanqu/" + apkname;
		else {
			apkfilepath = context.getFilesDir() + "/" + apkname;
			System.out.printf("!!!!!!!receiver" + apkfilepath);
		}
		
        	//安装包安装
		Intent i = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed to start an activity from a receiver context. The read grant lets the
		// installer open the provider URI.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		i.setDataAndType(PackageFileProvider.uriFor(context, new File(apkfilepath)),
				"application/vnd.android.package-archive");
		context.startActivity(i);
		
		// 清掉下载完成的提醒
		NotificationManager notifyManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses the same resource id the upgrade service uses as its notification id.
		notifyManager.cancel(R.string.app_upgrade_notify_id);
	}
}
