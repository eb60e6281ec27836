/*
 * Started service that passes the serialized "content" extra of each start intent to
 * ContentHelper.shareContent with true; it does not support binding, since onBind returns null.
 */
package com.meltalia.duanqu;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.util.ContentHelper;

public class IncrShareNumService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {

		final ContentHelper helper = new ContentHelper();

		// 内容的分享数加1
		helper.shareContent(this, true, (AbstractJsonContent) intent
				.getSerializableExtra("content"));

		super.onStart(intent, startId);
	}

}
