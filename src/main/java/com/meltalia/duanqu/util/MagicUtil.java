/*
 * Java side of a set of native libraries. Loading the class loads five libraries, and the native
 * methods pass image byte buffers or sound and temporary-directory names to native code. setupApk
 * gives the native side the app's AssetManager and then the installed APK path, both looked up for
 * the package com.meltalia.duanqu.
 */
package com.meltalia.duanqu.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

public class MagicUtil {

	static { // 先加载需要调用的本地库
		// The libraries load once, when the class is initialised. If any of them is missing,
		// System.loadLibrary throws UnsatisfiedLinkError and the class cannot be used.
		System.loadLibrary("apk");
		System.loadLibrary("soundx");
		System.loadLibrary("imagex");
		System.loadLibrary("dmagic");
		System.loadLibrary("duanquweibo");
		System.out.print("load library");
	}

	// 上层Java接口，传入Asset包
	public native void dmApiSetAndroidAssetManager(AssetManager am);

	public native void dmApiSetAndroidApkPath(String apkPath);

	public native boolean dmApiOpen();
	
	public native boolean dmApiClose();
	
	public native boolean imEffectByFile(String effectName, int flipLeftRight, int flipTopBottom, int rotate,
			byte[] srcImageData, int srcWidth, int srcHeight, int srcChannel,
			byte[] destImageData);
	
	public native boolean smEffectByFile(String soundType, String soundName,
			String AppTempDir);

	public MagicUtil() {

	}

	
	/**
	 * 向本地库传入 assetManager 和 apkPath，找不到本应用的包信息时不做任何设置。
	 */
	public final void setupApk(Activity activity) {
		AssetManager am = null;
		PackageInfo pi = null;
		try {
			pi = activity.getBaseContext().getPackageManager()
					.getPackageInfo("com.meltalia.duanqu", 0);

		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, neither native setter is called.
			return;
		}
		am = activity.getAssets();

		String path = null;

		// Setup the asset manager
		dmApiSetAndroidAssetManager(am);

		// Setup the apk path
		path = pi.applicationInfo.sourceDir;
		dmApiSetAndroidApkPath(path);
	}
}
