/*
 * Downloads the avatar at the activity's avatarUrl in the background and caches the raw bytes
 * under a fixed key. It then shows a copy scaled to getAvatarSize in avatarView;
 * PhoneBindingActivity uses it for account type "2".
 */
package com.meltalia.duanqu;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.meltalia.duanqu.util.ImageUtil;

final class LoadAvatarTask extends AsyncTask {

	LoadAvatarTask(PhoneBindingActivity activity) {
		this.activity = activity;
	}

	final PhoneBindingActivity activity;

	@Override
	protected final Object doInBackground(Object[]params) {
        byte[] bytes = ImageUtil.downloadBytes(activity, activity.avatarUrl);
        // A failed download returns null, which onPostExecute skips, so the default image stays.
        if (bytes == null) return null;
        String key = "http://192.168.10.113/myavatar/myAvatar.jpg";
        ImageUtil.saveCache(key, bytes);
        int[] avatarSize = activity.getAvatarSize();
        int height = avatarSize[1];
        int width = avatarSize[0];
        ImageUtil imageUtils = new ImageUtil();
        Bitmap avatarThumb = imageUtils.decodeScaledBytes(bytes, width, height);
        
        return avatarThumb;
	}

	@Override
	protected final void onPostExecute(Object result) {
		Bitmap bitmap = (Bitmap) result;
		if (bitmap != null) {
			activity.avatarView.setImageBitmap(bitmap);
		}
	}
}
