/*
 * Runs on the UI thread with the object given to TencentUserInfoListener.a(Object). It casts that
 * object to b_2, stores a() as the user name and b() as the avatar URL, and shows the name. A
 * worker thread then downloads the avatar, posts a copy scaled to getAvatarSize to avatarView, and
 * caches the raw bytes under the fixed key.
 */
package com.meltalia.duanqu;

import android.graphics.Bitmap;

import com.meltalia.duanqu.util.ImageUtil;
import com.tencent.tauth.a.b_2;

final class UpdateUserInfoRunnable implements Runnable {

	UpdateUserInfoRunnable(TencentUserInfoListener tencentUserInfoListener,Object object){
		super();
		listener = tencentUserInfoListener;
		response = object;
	}

	final TencentUserInfoListener listener;
	final Object response;

	@Override
    public final void run() {
		 b_2 userInfo = (b_2) response;
	        listener.activity.userName = userInfo.a();
	        listener.activity.avatarUrl = userInfo.b();
	        listener.activity.nameView.setText(listener.activity.userName);
	        
	        // Copied into final locals because the anonymous thread can only capture final
	        // variables; the size is read here, on the UI thread.
	        final String avatarUrl = listener.activity.avatarUrl;
	        int[] avatarSize = listener.activity.getAvatarSize();
            final int height = avatarSize[1];
            final int width = avatarSize[0];
	        new Thread(new Runnable() {
	            @Override
	            public void run() {
	                byte[] bytes = ImageUtil.downloadBytes(listener.activity, avatarUrl);
	                ImageUtil imageUtils = new ImageUtil();
	                final Bitmap avatarThumb = imageUtils.decodeScaledBytes(bytes, width, height);
	                listener.activity.avatarView.post(new Runnable() {
	                    @Override
	                    public void run() {
	                        listener.activity.avatarView.setImageBitmap(avatarThumb);
	                    }
	                });
	                
	                String key = "http://192.168.10.113/myavatar/myAvatar.jpg";
	                ImageUtil.saveCache(key, bytes);
	            }
	        }).start();
	}
}
