/*
 * Downloads a group's cover bytes in the background, stores them on the group and opens
 * GroupContentListActivity for it. It is started by FetchGroupTask and closes the progress dialog
 * the item opened.
 */
package com.meltalia.duanqu.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.meltalia.duanqu.GroupContentListActivity;
import com.meltalia.duanqu.model.response.group.JsonGroup;
import com.meltalia.duanqu.util.ImageUtil;

final class GroupCoverLoadTask extends AsyncTask<Object, Integer, byte[]> {

	private final JsonGroup group;
	private final PersonalGroupItem item;
	
	GroupCoverLoadTask(PersonalGroupItem item, JsonGroup group) {
		this.item = item;
		this.group = group;
	}
	
	@Override
	protected byte[] doInBackground(Object[] params) {
		byte[] bytes = null;
		bytes = ImageUtil.downloadBytes(item.context, group.getCoverPic());
		if(bytes != null) {
			return bytes;
		}
		return null;
	}

	@Override
	protected void onPostExecute(byte[] param) {
		// A failed download still opens the screen, with null cover bytes stored on the group. The
		// item's Context must be an Activity for startActivityForResult.
		item.dismissProgress();
		group.setCoverPicB(param);
		Intent intent = new Intent(item.context, GroupContentListActivity.class);
		intent.putExtra("group", group);
		intent.putExtra("group_content_back_type", 4);
		((Activity)item.context).startActivityForResult(intent, 0);
	}
}
